/*
 * Tracks playback state from MediaPlayer completion and error callbacks and forwards each change
 * to one optional StatusListener; status stays null until the first callback arrives.
 */
package com.liulishuo.block.media;

import android.media.MediaPlayer;

public class MediaController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	public enum PlayStatus {Initialized, Idle, Prepared, Started, Stopped, Paused, End,Error,PlaybackCompleted};
    private StatusListener listener;
	private PlayStatus status;
	public MediaController(){
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		setStatus(PlayStatus.PlaybackCompleted);
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		setStatus(PlayStatus.Error);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and overwrite Error with PlaybackCompleted.
		return true;
	}
	
	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	public interface StatusListener {
		public void onStatusChanged(PlayStatus status);
	}
	
	private void setStatus(PlayStatus status){
		this.status = status;
		try{
			if (listener != null)
				listener.onStatusChanged(status);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
