/*
 * Stores, deletes and loads text records in a "message" table through b.a(context), and every
 * method is synchronized on the class. Saving skips null or blank text. Deleting matches the given
 * ids with an SQL "in" list of quoted values. Loading reads the _id, post_time and message_data
 * columns into d batches: each batch's b list collects up to 100 ids, and its a field holds the
 * message texts joined by newlines.
 */
package cn.sharesdk.framework.b.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class e {
	public static int a = 0;
	public static int b_3 = 1;
	public static int c = 2;

	/**
	 * 保存消息记录到本地数据库
	 */
	public static synchronized long a(Context context,
			String message, long post_time) {
		// Stays -1 when the text is null or only whitespace, because nothing is written then.
		long row_id = -1;
		if (message != null && !"".equals(message.trim())) {
			b messageTableDB = b.a(context);
			ContentValues cv = new ContentValues();
			cv.put("post_time", post_time);
			cv.put("message_data", message.toString());
			row_id = messageTableDB.a("message", cv);
		}
		return row_id;
	}
	
	/**
	 * 删除数据库消息记录
	 */
	public static synchronized long a(Context context,
			ArrayList<String> ids) {
		StringBuilder ids_str = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			ids_str.append("'").append(ids.get(i)).append("'").append(",");
		}
		// Drops the trailing comma. For example, ids 3 and 7 give "'3','7'"; no ids give "".
		if (ids_str.length() > 0) {
			ids_str = ids_str.replace(ids_str.length() - 1, ids_str.length(), "");
		}
		return  b.a(context).a("message",
						"_id in ( " + ids_str.toString() + " )", null);
	}

	/**
	 * 加载所有消息
	 */
	public static synchronized ArrayList<d> a(
			Context context) {
		// Rows are queried only when b.a(context).a("message") is positive; otherwise an empty
		// list is returned.
		if (b.a(context).a("message")>0){
			return a(context, null, null);
		}
		else{
			return new ArrayList<d>();
		}	
		
	}

	/**
	 * 按每组最多100条加载消息
	 */
	private static synchronized ArrayList<d> a(
			Context context, String selection, String[] selectionArgs) {
		ArrayList<d> messageList = new ArrayList<d>();	
		d message_head = new d();
		StringBuilder msgString =new StringBuilder();

		Cursor c = b.a(context).a("message", new String[]{
				"_id", "post_time", "message_data"
		}, selection, selectionArgs, null);

		// For example, 250 rows give three d batches holding 100, 100 and 50 ids.
		while (c!=null&&c.moveToNext()) {
			message_head.b.add(c.getString(0));
			// The 100th row is appended without a newline, so a full batch has no trailing
			// separator.
			if (message_head.b.size() == 100) {
				msgString.append(c.getString(2));
				message_head.a = msgString.toString();
				messageList.add(message_head);
				message_head = new d();
				msgString = new StringBuilder();
			} else {
				msgString.append(c.getString(2) + "\n");
			}
		}
		c.close();
		if (message_head.b.size() != 0) {
			// Removes the newline left after the last row of a partial batch.
			msgString.replace(msgString.length() - 1, msgString.length(), "");
			message_head.a = msgString.toString();
			messageList.add(message_head);
		}
		return messageList;
	}

}
