package com.belnovio.android.player;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The processor name and features that /proc/cpuinfo lists (ARM kernels write "Processor" and
 * "Features", x86 ones "model name" and "flags").
 */
public class CpuInfo {
	private final Map<String, String> values = new HashMap<String, String>();

	public CpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf(':');
				String key = index > 0 ? line.substring(0, index).trim() : null;
				if (key != null && !values.containsKey(key)) {
					values.put(key, line.substring(index + 1).trim());
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
	}

	public String getProcessor() {
		return values.containsKey("Processor") ? values.get("Processor") : values.get("model name");
	}

	public String getFeatures() {
		return values.containsKey("Features") ? values.get("Features") : values.get("flags");
	}
}
