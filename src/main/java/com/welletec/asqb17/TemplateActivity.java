/*
 * Launch activity that fixes the name of the game-save preferences before running the library
 * activity's onCreate, so a later FatAppProcess.asyncInit uses that name instead of deriving one.
 */
package com.welletec.asqb17;

import android.os.Bundle;

import com.welletec.android.library.MainActivity;
import com.welletec.fatappframework.FatAppProcess;

public class TemplateActivity extends MainActivity {

	@Override
	public void onCreate (Bundle savedInstanceState) {
		FatAppProcess.getInstance().setGameSaveContainerName(
				"com.welletec.android.template.TemplateActivity$gamesave");
		super.onCreate(savedInstanceState);
	}
}
