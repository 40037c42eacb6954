/*
 * Fills one PlayContent from streamed JSON events that a caller forwards, and tells its observer
 * when an object whose root equals its own root node ends. Scalar keys are matched
 * case-insensitively onto the PlayContent. Category and person objects are built in the category
 * and cast fields and collected into lists, which are set on the PlayContent when their array
 * ends. Objects under previews, bonusMaterials or childContent are parsed by a child
 * PlayContentParser held in currentParser, which gets every event until it notifies this parser;
 * this parser then appends the child's result and clears the field.
 */
package com.lormevio.d3.android.common.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.evlalio.util.ParseException;
import com.alroto.android.model.Category;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parser for PlayContent. Using observer pattern.
 */
public class PlayContentParser implements ParseObserver {
	
	private final static String TAG = PlayContentParser.class.getSimpleName();

	private final static String CONTENT_TYPE = "contentType";

	/**
	 * Shared by the categories and stuntCategories arrays; startArray replaces it, and by then
	 * endArray has already stored the previous list on playContent.
	 */
	ArrayList<Category> categoriesList;
	/**
	 * Shared in the same way by the actors and directors arrays.
	 */
	ArrayList<Person> castList;
	PlayContent playContent;
	/**
	 * Collects finished child results for whichever previews, bonusMaterials or childContent array
	 * is open; notifyObservers appends to it.
	 */
	ArrayList<PlayContent> playContentList;

	Category category;
	Person cast;

	/**
	 * Observer notified when the root node of this parser has ended.
	 */
	ParseObserver observer;
	/**
	 * Root name whose object end triggers the observer; when it is null, no notification is sent.
	 */
	String rootNode;

	
	/**
	 * Current parser that is parsing certain node.
	 */
	PlayContentParser currentParser;
	
	
	ArrayList<PlayContent> playContents;
	
	
	/**
	 * Private constructor without observer and root node.
	 */
	private PlayContentParser() {
		playContent = new PlayContent();
	}

	
	/**
	 * Constructor.
	 */
	public PlayContentParser(ParseObserver observer, String rootNode) {
		this.observer = observer;
		this.rootNode = rootNode;
		playContent = new PlayContent();
	}
	


	/**
	 * Parse any value for corresponding attribute.
	 */
	public void parseValue(String root, int id, String key, JsonParser p) throws ParseException, IOException {
		// While a child is active every key goes to it; otherwise scalar keys are checked first,
		// so for example a "title" key inside an actors object still sets the PlayContent title
		// and not the person.
		if (currentParser != null && currentParser != this) {
			currentParser.parseValue(root, id, key, p);
		} else if (CONTENT_TYPE.equalsIgnoreCase(key)) {
			// Jackson's typed getters such as getIntValue and getBooleanValue throw if the current
			// token is not of that type, and the exception propagates out of this method.
			playContent.setContentType(p.getText());
		} else if ("contentId".equalsIgnoreCase(key)) {
			playContent.setContentId(p.getIntValue());
		} else if ("order".equalsIgnoreCase(key)) {
			playContent.setOrder(p.getIntValue());
		} else if ("title".equalsIgnoreCase(key)) {
			playContent.setTitle(p.getText());
		} else if ("HD".equalsIgnoreCase(key)) {
			playContent.setHd(p.getBooleanValue());
		} else if ("closedCaption".equalsIgnoreCase(key)) {
			playContent.setClosedCaption(p.getBooleanValue());
		} else if ("titleSort".equalsIgnoreCase(key)) {
			playContent.setTitleSort(p.getText());
		} else if ("titleBrief".equalsIgnoreCase(key)) {
			playContent.setTitleBrief(p.getText());
		} else if ("properCaseTitle".equalsIgnoreCase(key)) {
			playContent.setProperCaseTitle(p.getText());
		} else if ("scheduledItemId".equalsIgnoreCase(key)) {
			playContent.setScheduledItemId(p.getIntValue());
		} else if ("mediaId".equalsIgnoreCase(key)) {
			playContent.setMediaId(p.getText());
		} else if ("mpaaRating".equalsIgnoreCase(key)) {
			playContent.setMpaaRating(p.getText());
		} else if ("runtime".equalsIgnoreCase(key)) {
			playContent.setRuntime(p.getIntValue());
		} else if ("releaseYear".equalsIgnoreCase(key)) {
			playContent.setReleaseYear(p.getText());
		} else if ("logLine".equalsIgnoreCase(key)) {
			playContent.setLogLine(p.getText());
		} else if ("studio".equalsIgnoreCase(key)) {
			playContent.setStudio(p.getText());
		} else if ("topContentId".equalsIgnoreCase(key)) {
			playContent.setTopContentId(p.getIntValue());
		} else if ("seriesName".equalsIgnoreCase(key)) {
			playContent.setSeriesName(p.getText());
		} else if ("seasonNumber".equalsIgnoreCase(key)) {
			playContent.setSeasonNumber(p.getIntValue());
		} else if ("episodeCount".equalsIgnoreCase(key)) {
			playContent.setEpisodeCount(p.getIntValue());
		} else if ("free".equalsIgnoreCase(key)) {
			playContent.setFree(p.getBooleanValue());
		} else if ("original".equalsIgnoreCase(key)) {
			playContent.setOriginal(p.getBooleanValue());
		} else if ("playCategory".equalsIgnoreCase(root)) {
			if ("name".equalsIgnoreCase(key)) {
				category.setName(p.getText());
			}
			else if ("code".equalsIgnoreCase(key)) {
				category.setCode(p.getText());
			}
		} else if ("stuntCategories".equalsIgnoreCase(root)) {
			if ("name".equalsIgnoreCase(key)) {
				category.setName(p.getText());
			}
			else if ("code".equalsIgnoreCase(key)) {
				category.setCode(p.getText());
			}
		} else if ("directors".equalsIgnoreCase(root) || "actors".equalsIgnoreCase(root)) {
			// Both people lists use the single cast field, which is filled between startObject and
			// endObject for the same root.
			if ("fullName".equalsIgnoreCase(key)) {
				cast.setFullName(p.getText());
			}
			else if ("id".equalsIgnoreCase(key)) {
				cast.setId(p.getIntValue());
			}
		}
	}


	/**
	 * Start of object tag.
	 */
	public void startObject(int id, String root) {
		if (currentParser != null && currentParser != this) {
			currentParser.startObject(id, root);
		} else if ("playCategory".equalsIgnoreCase(root)) {
			category = new Category();
		} else if ("stuntCategories".equalsIgnoreCase(root)) {
			category = new Category();
		
		} else if ("previews".equalsIgnoreCase(root)) {
			// The child is not given this start event; it collects values until an object with
			// root previews ends, then calls notifyObservers.
			currentParser = new PlayContentParser(this, root);
		} else if ("bonusMaterials".equalsIgnoreCase(root)) {
			currentParser = new PlayContentParser(this, root);
		} else if ("childContent".equalsIgnoreCase(root)) {
			currentParser = new PlayContentParser(this, root);
		} else if ("actors".equalsIgnoreCase(root)) {
			cast = new Person();
		} else if ("directors".equalsIgnoreCase(root)) {
			cast = new Person();
		}

	}

	
	/**
	 * End of object tag.
	 */
	public void endObject(int id, String root) {
		if (currentParser != null && currentParser != this) {
			currentParser.endObject(id, root);
		} else {
			// Notification comes before the list checks below; a child's root is previews,
			// bonusMaterials or childContent, and none of those checks match it.
			if (rootNode != null && rootNode.equalsIgnoreCase(root)) {
				if (observer != null) observer.notifyObservers(root);
			}
			if ("playCategory".equalsIgnoreCase(root)) {
				// categoriesList must already have been created by a categories or stuntCategories
				// array start before this object ends.
				categoriesList.add(category);
			} else if ("stuntCategories".equalsIgnoreCase(root)) {
				categoriesList.add(category);
			} else if ("actors".equalsIgnoreCase(root)) {
				castList.add(cast);
			} else if ("directors".equalsIgnoreCase(root)) {
				castList.add(cast);
			}
		}
	}

	
	/**
	 * Start of array tag.
	 */
	public void startArray(int id, String root) {
		if (currentParser != null && currentParser != this) {
			currentParser.startArray(id, root);
		} else if ("playContents".equalsIgnoreCase(root)) {
			playContents = new ArrayList<PlayContent>();
		} else if ("categories".equalsIgnoreCase(root)) {
			categoriesList = new ArrayList<Category>();
		} else if ("stuntCategories".equalsIgnoreCase(root)) {
			categoriesList = new ArrayList<Category>();
	
		} else if ("actors".equalsIgnoreCase(root)) {
			castList = new ArrayList<Person>();
		} else if ("directors".equalsIgnoreCase(root)) {
			castList = new ArrayList<Person>();
		
		} else if ("previews".equalsIgnoreCase(root)) {
			playContentList = new ArrayList<PlayContent>();
		} else if ("bonusMaterials".equalsIgnoreCase(root)) {
			playContentList = new ArrayList<PlayContent>();
		} else if ("childContent".equalsIgnoreCase(root)) {
			playContentList = new ArrayList<PlayContent>();

		}

	}


	
	/**
	 * End of array tag.
	 */
	public void endArray(int id, String root) {
		if (currentParser != null && currentParser != this) {
			currentParser.endArray(id, root);
		} else if ("playContents".equalsIgnoreCase(root)) {
		} else if ("categories".equalsIgnoreCase(root)) {
			// The list is stored by reference; a new list is made only at the next categories or
			// stuntCategories array start.
			playContent.setCategories(categoriesList);
		} else if ("stuntCategories".equalsIgnoreCase(root)) {
			playContent.setStuntCategories(categoriesList);
		
		} else if ("actors".equalsIgnoreCase(root)) {
			playContent.setActors(castList);
		} else if ("directors".equalsIgnoreCase(root)) {
			playContent.setDirectors(castList);
		} else if ("previews".equalsIgnoreCase(root)) {
			playContent.setPreviews(playContentList);
		} else if ("bonusMaterials".equalsIgnoreCase(root)) {
			playContent.setBonusMaterials(playContentList);
		} else if ("childContent".equalsIgnoreCase(root)) {
			playContent.setChildContent(playContentList);
		}
	}

	
	/**
	 * Parse individual array value by forwarding it to the nested parser, if any.
	 */
	public void parseArrayValue(String root, int id, JsonParser p) throws ParseException, IOException {
		// With no child active, array scalars are ignored at this level.
		if (currentParser != null && currentParser != this) {
			currentParser.parseArrayValue(root, id, p);
		}
	}

	
	/**
	 * Parse null value of given key.
	 */
	public void parseNull(String root, int id, String key) {
		// With no child active, nulls leave the PlayContent fields unchanged.
		if (currentParser != null && currentParser != this) {
			currentParser.parseNull(root, id, key);
		}
	}


	/**
	 * Return the parsing result.
	 * 
	 * @return result.
	 */
	public PlayContent getResult() {
		// Returns the same instance from construction onward, filled in place as events arrive.
		return playContent;
	}




	/**
	 * Called by the child when its root object ends; for example, two objects in a previews array
	 * give two children, each appended here in order, and setPreviews receives that list of two
	 * when the array ends.
	 */
	@Override
	public void notifyObservers(String element) {
		// Clearing currentParser returns events to this parser, so the next object under the same
		// root starts a new child.
		playContentList.add(currentParser.getResult());
		currentParser = null;
	}




	static int num = 0;	

}
