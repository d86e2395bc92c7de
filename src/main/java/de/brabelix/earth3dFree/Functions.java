/*
 * Static helpers: sendBoolean queues a message carrying one named boolean for the handler's
 * thread, and sleep pauses the caller and swallows interruption.
 */
package de.brabelix.earth3dFree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Functions {
	public static void sendBoolean(Handler handler, String text, boolean wert) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean(text, wert);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public static void sleep(int zeit) {
		try {
			Thread.sleep(zeit);
		} catch (Exception e) {
		}
	}
}
