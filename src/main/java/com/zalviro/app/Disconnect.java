/*
 * Offline screen that SendRequest opens when there is no connection. Its refresh button and the
 * back key return to the previous screen only when checkInternet reports a connection.
 */
package com.zalviro.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class Disconnect extends Core {

    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.internet);

	}
	public void RefreshConnection(View v) { 
		if (checkInternet())
		{
		super.onBackPressed();
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // While offline, the superclass key handling is skipped and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (checkInternet())
    		{
            handled = super.onKeyDown(keyCode, event);
    		}
        }
        return handled;
    }
 
}
