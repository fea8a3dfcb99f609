/*
 * Builds one tour stop from hotspot data. When a route leaving the stop is given, it adds that
 * route's clue audio file, clue title and clue subtitle, and it always adds the hints attached to
 * the stop.
 */
package com.cynovik.smartguide.model;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonObject;

import java.io.File;

public final class Waypoint extends Hotspot {

	private String clueAudio = null; //name of the clue audio file
	private File clueAudioFile = null; //the clue audio file
	
	private String clueTitle;
	private String clueSubtitle;
	
	private Hint[] hints = null;
	
	public Waypoint(String cacheKey, JsonObject obj, JsonObject waypointRoute) {
		super(cacheKey, obj);
		
		// Without a route, all four clue fields stay null; with one, the title and subtitle use ""
		// as their fallback instead.
		if (waypointRoute != null) {
			clueAudio = stringOrDefault(waypointRoute.getValue("clue_audio"), null);
			clueAudioFile = Storage.getFileInDir(clueAudio, cacheKey);
			clueTitle = stringOrDefault(waypointRoute.getValue("clue_title"), "");
			clueSubtitle = stringOrDefault(waypointRoute.getValue("clue_subtitle"), "");
		}

		JsonArray hintsArray = obj.getArray("hints");
		// hints is never null, since missing or empty hints give an empty array; each Hint
		// receives this waypoint while it is still being constructed.
		if (hintsArray == null || hintsArray.size() == 0) {
			hints = new Hint[0];
		}
		else {
			int hintsCount = hintsArray.size();
			hints = new Hint[hintsCount];
			
			for (int i = 0; i < hintsCount; i++) {
				hints[i] = new Hint(cacheKey, (JsonObject)hintsArray.get(i), this);
			}
		}
	}
	
	public final File getClueAudioFile()
	{
		return this.clueAudioFile;
	}
	
	public final Hint[] getHints()
	{
		return this.hints;
	}

}
