/*
 * Maps URI schemes to MediaPlugin instances created by reflection from registration strings.
 * register parses entries and loads or reuses plugins, and getPlugin looks them up in a map shared
 * through the lazy singleton.
 */
package common.android.mediaplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MediaPluginRegistry {

    private static MediaPluginRegistry instance = null;
    private Map plugins = new HashMap();
    
    private MediaPluginRegistry() {
    }
    
    public static synchronized MediaPluginRegistry getInstance() {
        if (instance == null) {
            instance = new MediaPluginRegistry();
        }
        return instance;
    }
    
    // entry format: "key[,key...]:className"; keys sharing a class reuse one loaded plugin
    public final void register(String entry) {
    	String[] ret = entry.split(":");
    	// An entry that does not split into exactly two parts on ':' is ignored. A single key
    	// always loads a new instance, even for a class that is already loaded.
    	if (ret != null && ret.length == 2) {
	    	String schemes = ret[0];
	    	String className = ret[1];
	    	if (schemes.contains(",")) {
	    		String[] sp = schemes.split(",");
	    		for (int i = 0; i < sp.length; i++) {
	    			boolean loaded = false;
	    			// For "a,b:X", key a loads X, then key b finds that same instance among the
	    			// values and maps to it.
	    			for (Iterator iterator = plugins.values().iterator(); iterator.hasNext(); ) {
	    				MediaPlugin plugin = (MediaPlugin)iterator.next();
	    				if (plugin.getClass().getName().equals(className)) {
	    					plugins.put(sp[i], plugin);
	    					loaded = true;
	    					break;
	    				}
	    			}
	    			if (!loaded) {
	    				loadPlugin(sp[i], className);
	    			}
	    		}
	    	} else {
	    		loadPlugin(schemes, className);
	    	}
    	}
    }
    
    private void loadPlugin(String scheme, String className) {
		// The class needs a public no-argument constructor. On any failure nothing is stored, and
		// getPlugin returns null for that key.
		try {
			MediaPlugin plugin = (MediaPlugin)Class.forName(className).newInstance();
			plugin.init();
			plugins.put(scheme, plugin);
		} catch(Exception e) {}
    }
    
    public final MediaPlugin getPlugin(String scheme) {
    	return (MediaPlugin)plugins.get(scheme);
    }
}
