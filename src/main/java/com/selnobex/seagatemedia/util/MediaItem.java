/*
 * A NamedItem whose equality and hash use only the name, so items with equal names but different
 * ids count as equal, as do two null names.
 */
package com.selnobex.seagatemedia.util;

public class MediaItem extends NamedItem {
	
	public MediaItem(String name, String id) {
		super(name, id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		NamedItem other = (NamedItem) obj;
		if (name != null ? !name.equals(other.name) : other.name != null) {
			return false;
		}

		return true;
	}
	
	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}
	
}
