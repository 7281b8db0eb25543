/*
 * Fills the unit list from a list of Unit objects. Each row shows the unit's translated title and
 * a lock icon. The lock is decided at bind time against the course progress held by CourseManager.
 */
package app.lesson;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.block.cms.model.Unit;

import java.util.List;

/**
 * Rows of the unit list. Units after the next one to learn (position > finished units count)
 * are shown with their lock; the count is read at bind time, so notifyDataSetChanged redraws
 * the locks from the latest progress.
 */
public class UnitAdapter extends BaseListAdapter<Unit> {

    public UnitAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the whole list instead of appending to it, then redraws every row.
     */
    public void setUnits(List<Unit> units) {
        items.clear();
        items.addAll(units);
        notifyDataSetChanged();
    }

    @Override
    public View createView(LayoutInflater inflater, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.unit_item, parent, false);
    }

    @Override
    public void bindView(Unit unit, int position, View view) {
        TextView title = (TextView) view.findViewById(R.id.translatedTitle_text);
        String text = unit.getTranslatedTitle();
        // Falls back to the untranslated title when the translation is missing or empty.
        title.setText(TextUtils.isEmpty(text) ? unit.getTitle() : text);

        // For example, with 2 finished units, positions 0, 1 and 2 are open (position 2 is the
        // next unit to learn). Position 3 and every later position show the lock.
        boolean locked = position > CourseManager.getInstance().getUserCourse().getFinishedUnitsCount();
        view.findViewById(R.id.lock_View).setVisibility(locked ? View.VISIBLE : View.GONE);
    }
}
