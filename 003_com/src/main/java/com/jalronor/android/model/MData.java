package com.jalronor.android.model;

import android.content.Context;

import com.jalronor.android.TransferDispatcher;

/**
 * Holds an optional TransferData and hands it to TransferDispatcher with a context, group and
 * extras; the shorter overloads pass null for the omitted arguments.
 */
public class MData {
    
	public TransferData transferData = null;
	
	public boolean handleData(Context context) {
		return this.handleData(context, null);
	}
	
	public boolean handleData(Context context, String group) {
		return this.handleData(context, group, null);
	}
	
	public boolean handleData(Context context, String group, Object extras) {
		boolean result = false;
		if (this.transferData != null) {
			// True means a dispatch was started; it says nothing about how the dispatch turned
			// out.
			result = true;
			TransferDispatcher.dispatchWithSource(context, this.transferData, group, extras);
		}
		return result;
	}

}
