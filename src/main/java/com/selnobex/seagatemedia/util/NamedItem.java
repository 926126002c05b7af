/*
 * Base for named, identified entries on the model MediaItem; the constructor stores name and id,
 * then hides the item with setVisible(false).
 */
package com.selnobex.seagatemedia.util;

import com.selnobex.seagatemedia.uicommon.model.base.CheckableItem;

public abstract class NamedItem extends com.selnobex.seagatemedia.uicommon.model.MediaItem {	

	protected String name = null;
	protected String id;
	
	public NamedItem(String name, String id) {
		super();		
		this.name = name;
		this.id = id;
		setVisible(false);
	}
	
	public String getName() {
		return name;
	}
	
	public String getId() {
		return id;
	}
	
}
