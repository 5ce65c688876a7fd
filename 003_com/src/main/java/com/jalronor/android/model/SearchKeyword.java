package com.jalronor.android.model;

/**
 * A keyword shown in the search results: kind 1 is a result title, kind 2 a related word.
 * Two keywords are equal when their text is.
 */
public class SearchKeyword {
	private String keyword;
	private int kind;

	public SearchKeyword(String keyword, int kind) {
		this.keyword = keyword;
		this.kind = kind;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SearchKeyword && keyword != null && keyword.equals(((SearchKeyword) o).keyword);
	}

	@Override
	public int hashCode() {
		return keyword == null ? 0 : keyword.hashCode();
	}
}
