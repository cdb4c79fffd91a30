package plugin.tpnlibrarybase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with string fields, for the game's Lua (TPNEnvironment.dispatchRuntimeEvent).
 */
public class RuntimeEvent {
	private final String name;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public RuntimeEvent(String name) {
		this.name = name;
	}

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getFields() {
		return fields;
	}
}
