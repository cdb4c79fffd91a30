package plugin.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * The Lua side of one part of an ad network: the functions it adds to the plugin's module, and
 * the callbacks it lets go.
 */
public interface WrapperBase {
	void addFunctions(ArrayList<NamedJavaFunction> namedJavaFunctions);

	void discardReferences();
}
