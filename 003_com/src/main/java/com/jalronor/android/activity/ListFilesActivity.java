package com.jalronor.android.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the app's own files (data folder and temp folder) with their sizes.
 */
public class ListFilesActivity extends MRBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfile_activity);
		ArrayList<String> rows = new ArrayList<String>();
		listFiles(new File(AppConfig.getAppDataPath()), rows);
		listFiles(new File(AppConfig.getTempPath()), rows);
		((ListView) findViewById(R.id.FileListView)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void listFiles(File folder, ArrayList<String> rows) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				listFiles(file, rows);
			else
				rows.add(file.getAbsolutePath() + "  " + Formatter.formatFileSize(this, file.length()));
		}
	}
}
