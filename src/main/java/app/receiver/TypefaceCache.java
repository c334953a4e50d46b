/*
 * Caches typefaces by asset path in a static, process-wide map, so each path is loaded from assets
 * only once and the same Typeface instance is returned afterwards.
 */
package app.receiver;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
		public static Map<String,Typeface> typefaces = new HashMap<>();

		public static Typeface load(Context context,String path){
			if(typefaces.containsKey(path)){
				return typefaces.get(path);
			}
			else {
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
				typefaces.put(path,typeface);
				return typeface;
			}
		}
	}
