/*
 * Shows a full-screen, non-cancelable splash dialog for the MM or egame channel and schedules
 * DismissTask to close it and report init finished. With MM enabled it also records first-run
 * state in shared preferences and picks a landscape or portrait image. With neither channel
 * enabled it returns before any timer is set, so no init-finished report comes from here. The
 * timer is scheduled outside the try block, so it still runs if building the dialog throws.
 */
package com.dravetec.android.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Window;
import android.widget.ImageView;

import java.util.Timer;

public final class SplashManager {
	Dialog splashDialog;
	
	private Context context;
	Timer splashTimer;
	private Resources resources;
	private String packageName;
	
	public SplashManager(Context context) {
		this.context = context;
		packageName = context.getPackageName();
		resources = context.getResources();
	}

	/**
	 * Resolves a resource id by name at runtime; gives 0 when resources are null or no resource
	 * has that name.
	 */
	private int getDrawableId(String drawableName) {
		return resources == null ? 0 : resources.getIdentifier(drawableName, "drawable", packageName);
	}
	private int getStyleId(String styleName) {
		return resources == null ? 0 : resources.getIdentifier(styleName, "style", packageName);
	}

	public final void showSplash() {

		try {
			int idSplash = 0;
			String splashName = "";
			if (GameConfig.mmEnabled) {
				SharedPreferences preferences = GameConfig.getActivity().getSharedPreferences("you2gamesdk", Context.MODE_PRIVATE);
				String mmFirstInit = preferences.getString("MMFirstInit", null);
				// A missing key means the MM splash has not been shown on this install; writing it
				// makes later launches skip the first-run delay.
				if (mmFirstInit == null) {
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("MMFirstInit", "0");
					edit.commit();
					GameConfig.mmFirstRun = true;
				} else {
					GameConfig.mmFirstRun = false;
				}
				int orientation = context.getResources().getConfiguration().orientation;
				splashName = "mmsplash";
				// e.g. landscape gives "mmsplash_h" and portrait "mmsplash_v"; any other
				// orientation keeps "mmsplash".
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					splashName += "_h";
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					splashName += "_v";
				}
			} else {
				if (GameConfig.egameEnabled) {
					splashName = "egamesplash";
				} else {
					return;
				}
			}

			idSplash = getDrawableId(splashName);

			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(idSplash);

			splashDialog =
			        new Dialog(context, getStyleId("SplashDialog"));
			splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			splashDialog.setCancelable(false);
			splashDialog.setContentView(imageView);
			splashDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

		DismissTask splashHandler = new DismissTask(this);
		splashTimer = new Timer();
		// 6000 ms after MM's first run, otherwise 3000 ms; the egame path uses whatever value
		// mmFirstRun already holds.
		int delayTime = GameConfig.mmFirstRun ? 6000 : 3000;
		splashTimer.schedule(splashHandler, delayTime);
	}

}
