package com.belnovio.android.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test plugin under the data plugin's entry class name: the factory loads it as it would load the
 * downloaded plugin. It answers nothing (everything passes through) until a test sets an answer.
 */
public class DataPlugin implements IDataPlugin {
	static Object answer;
	static final List<Object[]> calls = new ArrayList<Object[]>();

	@Override
	public Object getData(int type, Map<String, Object> params) {
		calls.add(new Object[]{type, params});
		return answer;
	}

	@Override
	public Object callMethod(String methodName, Object[] params) {
		calls.add(new Object[]{methodName, params});
		return answer;
	}

	@Override
	public Object callMethodWithMap(String methodName, Map<String, Object> params) {
		return answer;
	}

	@Override
	public boolean hasMethod(String methodName) {
		return answer != null;
	}
}
