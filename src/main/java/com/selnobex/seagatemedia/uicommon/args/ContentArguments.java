package com.selnobex.seagatemedia.uicommon.args;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The arguments a content screen is opened with, one nested class per kind of screen.
 */
public interface ContentArguments extends CacheableArguments {

    /**
     * There is no equals or hashCode, so two instances compare equal only when they are the same
     * object.
     */
    class StringArgument implements ContentArguments {

        public String stringArgument;
        /**
         * Starts as an empty string rather than null, so toString shows '' until it is set.
         */
        public String folderSearchUrl = "";
        public boolean isShowAllSearch;
        public com.selnobex.seagatemedia.uicommon.model.Displayable folderNode;
        private String stringCacheArgument;
        public boolean isMomentsSectionPlay;

        @Override
        public String toString() {
            return "StringArgument{" +
                    "stringArgument='" + stringArgument + '\'' +
                    ", folderSearchUrl='" + folderSearchUrl + '\'' +
                    ", stringCacheArgument='" + stringCacheArgument + '\'' +
                    ", isShowAllSearch=" + isShowAllSearch +
                    ", isMomentsSectionPlay=" + isMomentsSectionPlay +
                    '}';
        }

        public String getStringArgument() {
            return stringArgument;
        }

        public String getFolderSearchUrl() {
            return folderSearchUrl;
        }

        public boolean isShowAllSearch() {
            return isShowAllSearch;
        }

        @Override
        public String getStringCacheArgument() {
            return stringCacheArgument;
        }

        @Override
        public void setStringCacheArgument(String stringCacheArgument) {
            this.stringCacheArgument = stringCacheArgument;
        }

        public boolean isMomentsSectionPlay() {
            return isMomentsSectionPlay;
        }
    }

	/**
	 * equals and hashCode both cover path, foldersOnly, stringCacheArgument and externalSdCard. A
	 * new field has to be added to both.
	 */
	class LocalContentArguments implements ContentArguments {

		public String path;
		public boolean foldersOnly;
		private String stringCacheArgument;
		private boolean externalSdCard;


        /**
         * Null fields compare equal to null. Using getClass rather than instanceof means a
         * subclass never equals this class.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocalContentArguments that = (LocalContentArguments) o;

            if (foldersOnly != that.foldersOnly) return false;
            if (externalSdCard != that.externalSdCard) return false;
            if (path != null ? !path.equals(that.path) : that.path != null) return false;
            return !(stringCacheArgument != null ? !stringCacheArgument.equals(that.stringCacheArgument) : that.stringCacheArgument != null);

        }

        @Override
        public int hashCode() {
            // For example, path null, foldersOnly true, cache null and externalSdCard false give
            // ((0*31+1)*31+0)*31+0 = 961.
            int result = path != null ? path.hashCode() : 0;
            result = 31 * result + (foldersOnly ? 1 : 0);
            result = 31 * result + (stringCacheArgument != null ? stringCacheArgument.hashCode() : 0);
            result = 31 * result + (externalSdCard ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "LocalContentArguments{" +
                    "path='" + path + '\'' +
                    ", foldersOnly=" + foldersOnly +
                    ", stringCacheArgument='" + stringCacheArgument + '\'' +
                    ", isExternalSdCard=" + externalSdCard +
                    '}';
        }

        @Override
		public String getStringCacheArgument() {
			return stringCacheArgument;
		}


        @Override
		public void setStringCacheArgument(String stringCacheArgument) {
			this.stringCacheArgument = stringCacheArgument;
		}

        public boolean isExternalSdCard() {
            return externalSdCard;
        }

        public void setExternalSdCard(boolean externalSdCard) {
            this.externalSdCard = externalSdCard;
        }
    }

	/**
	 * Equality includes the mutable pathStack and navigationNodes, so pushing a folder or adding a
	 * node changes equals and hashCode. Do not mutate an instance while it is a key in a hash
	 * collection.
	 */
	class RemoteContentArguments implements ContentArguments {

		public String id;
		public String pathUrl;
		public com.selnobex.seagatemedia.uicommon.display.SearchScope filterType;
		public boolean foldersOnly;
		private String stringCacheArgument;
		/**
		 * Stack equality is ordered, so the same folders in a different order make two arguments
		 * unequal.
		 */
		public Stack<com.selnobex.seagatemedia.uicommon.model.Folder> pathStack = new Stack<>();
		public List<String> navigationNodes = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RemoteContentArguments that = (RemoteContentArguments) o;

            if (foldersOnly != that.foldersOnly) return false;
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (pathUrl != null ? !pathUrl.equals(that.pathUrl) : that.pathUrl != null) return false;
            if (filterType != that.filterType) return false;
            if (stringCacheArgument != null ? !stringCacheArgument.equals(that.stringCacheArgument) : that.stringCacheArgument != null)
                return false;
            // Each stacked element is compared with Folder's own equals.
            if (pathStack != null ? !pathStack.equals(that.pathStack) : that.pathStack != null)
                return false;
            return !(navigationNodes != null ? !navigationNodes.equals(that.navigationNodes) : that.navigationNodes != null);

        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (pathUrl != null ? pathUrl.hashCode() : 0);
            result = 31 * result + (filterType != null ? filterType.hashCode() : 0);
            result = 31 * result + (foldersOnly ? 1 : 0);
            result = 31 * result + (stringCacheArgument != null ? stringCacheArgument.hashCode() : 0);
            result = 31 * result + (pathStack != null ? pathStack.hashCode() : 0);
            result = 31 * result + (navigationNodes != null ? navigationNodes.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "RemoteContentArguments{" +
                    "ID='" + id + '\'' +
                    ", pathUrl='" + pathUrl + '\'' +
                    ", filterType=" + filterType +
                    ", foldersOnly=" + foldersOnly +
                    ", stringCacheArgument='" + stringCacheArgument + '\'' +
                    ", pathStack=" + pathStack +
                    ", navigationNodes=" + navigationNodes +
                    '}';
        }

        @Override
		public String getStringCacheArgument() {
			return stringCacheArgument;
		}


        @Override
		public void setStringCacheArgument(String stringCacheArgument) {
			this.stringCacheArgument = stringCacheArgument;
		}
	}

	/**
	 * There is no equals, so instances compare by identity. count is not shown by toString.
	 */
	class MusicArtistGenreArgument implements ContentArguments {

		public String stringArgument;
		private String stringCacheArgument;
		public int count;

        @Override
		public String toString() {
			return "MusicArtistGenreArgument{" +
					"stringArgument='" + stringArgument + '\'' +
					", stringCacheArgument='" + stringCacheArgument + '\'' +
					'}';
		}


        @Override
		public String getStringCacheArgument() {
			return stringCacheArgument;
		}


        @Override
		public void setStringCacheArgument(String stringCacheArgument) {
			this.stringCacheArgument = stringCacheArgument;
		}
	}

	/**
	 * Filter state for a media query. equals, hashCode and copy all cover the same nine fields, so
	 * a new field has to be added to all three.
	 */
	class FiltersArguments implements ContentArguments {

		private com.selnobex.seagatemedia.data.browse.query.MediaType filterDataType;

		private com.selnobex.seagatemedia.ui.enums.MetadataFilter parentCategoryType;
		private String stringCacheArgument;

		private com.selnobex.seagatemedia.util.MediaGroup parentCategory;

		private String languageID;

        /**
         * Defaults to an empty string, so a fresh instance differs from one whose date was set to
         * null.
         */
        private String momentsHeaderDate = "";

        private String textActiveFiltersForMediaLoad;

		/**
		 * Never null: the field is never reassigned, only appended to.
		 */
		private List<com.selnobex.seagatemedia.util.MediaGroup> filterCategories = new ArrayList<>();

        private boolean isMomentsSectionPlay;

        private boolean isSearchForAll;

		/**
		 * Appends rather than replaces, and a null list is ignored. Duplicates are kept, so
		 * passing the same groups twice lists them twice.
		 */
		public void addFilterCategories(List<com.selnobex.seagatemedia.util.MediaGroup> filterCategories) {
			if (filterCategories != null && this.filterCategories != null) {
				this.filterCategories.addAll(filterCategories);
			}
		}

		public com.selnobex.seagatemedia.ui.enums.MetadataFilter getParentCategoryType() {
			return parentCategoryType;
		}


        public void setParentCategoryType(com.selnobex.seagatemedia.ui.enums.MetadataFilter parentCategoryType) {
			this.parentCategoryType = parentCategoryType;
		}

		public com.selnobex.seagatemedia.data.browse.query.MediaType getFilterDataType() {
			return filterDataType;
		}

		public com.selnobex.seagatemedia.data.browse.query.MediaType getFilesDataType() {
			return filterDataType;
		}

		public boolean isSearchForAll() {
			return isSearchForAll;
		}

		public void setFilterDataType(com.selnobex.seagatemedia.data.browse.query.MediaType filterDataType) {
			this.filterDataType = filterDataType;
		}

		public com.selnobex.seagatemedia.util.MediaGroup getParentCategory() {
			return parentCategory;
		}

		public void setParentCategory(com.selnobex.seagatemedia.util.MediaGroup parentCategory) {
			this.parentCategory = parentCategory;
		}

		/**
		 * Returns the live list. Changes made through it alter this instance's equals and
		 * hashCode.
		 */
		public List<com.selnobex.seagatemedia.util.MediaGroup> getFilterCategories() {
			return filterCategories;
		}

		public String getLanguageID() {
			return languageID;
		}

		public void setLanguageID(String languageID) {
			this.languageID = languageID;
		}

        public void setMomentsHeaderDate(String momentsHeaderDate) {
            this.momentsHeaderDate = momentsHeaderDate;
        }

        public String getMomentsHeaderDate() {
            return momentsHeaderDate;
        }

        public String getTextActiveFiltersForMediaLoad() {
            return textActiveFiltersForMediaLoad;
        }

        public void setTextActiveFiltersForMediaLoad(String textActiveFiltersForMediaLoad) {
            this.textActiveFiltersForMediaLoad = textActiveFiltersForMediaLoad;
        }

        public boolean isMomentsSectionPlay() {
            return isMomentsSectionPlay;
        }

        public void setMomentsSectionPlay(boolean momentsSectionPlay) {
            isMomentsSectionPlay = momentsSectionPlay;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FiltersArguments that = (FiltersArguments) o;

            if (isMomentsSectionPlay != that.isMomentsSectionPlay) return false;
            if (filterDataType != that.filterDataType) return false;
            if (parentCategoryType != that.parentCategoryType) return false;
            if (parentCategory != null ? !parentCategory.equals(that.parentCategory) : that.parentCategory != null)
                return false;
            if (stringCacheArgument != null ? !stringCacheArgument.equals(that.stringCacheArgument) : that.stringCacheArgument != null)
                return false;
            if (languageID != null ? !languageID.equals(that.languageID) : that.languageID != null)
                return false;
            if (momentsHeaderDate != null ? !momentsHeaderDate.equals(that.momentsHeaderDate) : that.momentsHeaderDate != null)
                return false;
            if (textActiveFiltersForMediaLoad != null ? !textActiveFiltersForMediaLoad.equals(that.textActiveFiltersForMediaLoad) : that.textActiveFiltersForMediaLoad != null)
                return false;
            return !(filterCategories != null ? !filterCategories.equals(that.filterCategories) : that.filterCategories != null);

        }

        @Override
        public int hashCode() {
            int result = filterDataType != null ? filterDataType.hashCode() : 0;
            result = 31 * result + (parentCategoryType != null ? parentCategoryType.hashCode() : 0);
            result = 31 * result + (parentCategory != null ? parentCategory.hashCode() : 0);
            result = 31 * result + (stringCacheArgument != null ? stringCacheArgument.hashCode() : 0);
            result = 31 * result + (languageID != null ? languageID.hashCode() : 0);
            result = 31 * result + (momentsHeaderDate != null ? momentsHeaderDate.hashCode() : 0);
            result = 31 * result + (textActiveFiltersForMediaLoad != null ? textActiveFiltersForMediaLoad.hashCode() : 0);
            result = 31 * result + (filterCategories != null ? filterCategories.hashCode() : 0);
            result = 31 * result + (isMomentsSectionPlay ? 1 : 0);
            return result;
        }

        @Override
		public String toString() {
            StringBuilder catStr = new StringBuilder();
            // Each group name is followed directly by its selected item names with no separator.
            // For example, group "Genre" with items "Rock" and "Jazz" gives "GenreRockJazz".
            if (filterCategories != null && !filterCategories.isEmpty()) {
                for (com.selnobex.seagatemedia.util.MediaGroup mediaGroup : filterCategories) {
                    catStr.append(mediaGroup.getName());
                    for (com.selnobex.seagatemedia.util.MediaItem item : mediaGroup.getSelectedItems()) {
                        catStr.append(item.getName());
                    }
                }
            }
			// When parentCategory is set, getUiCategory() is dereferenced, so it must return
			// non-null.
			return "FiltersArguments{" +
					"filterDataType=" + (filterDataType != null ? filterDataType : "") +
					", parentCategoryType=" + (parentCategoryType != null ? parentCategoryType : "") +
					", parentCategory=" + (parentCategory != null ? parentCategory.getUiCategory().getKey() : "") +
					", stringCacheArgument='" + (stringCacheArgument != null ? stringCacheArgument : "") + '\'' +
					", languageID='" + (languageID != null ? languageID : "") + '\'' +
                    ", momentsHeaderDate='" + (momentsHeaderDate != null ? momentsHeaderDate : "") + '\'' +
                    ", textActiveFiltersForMediaLoad=" + (textActiveFiltersForMediaLoad != null ? textActiveFiltersForMediaLoad : "") + '\'' +
                    ", filterCategories=" + catStr.toString() +
                    ", isMomentsSectionPlay=" + isMomentsSectionPlay +
					'}';
		}


        @Override
		public String getStringCacheArgument() {
			return stringCacheArgument;
		}


        @Override
		public void setStringCacheArgument(String stringCacheArgument) {
			this.stringCacheArgument = stringCacheArgument;
		}

        /**
         * This is a shallow copy. The new instance gets its own category list, but the MediaGroup
         * objects and parentCategory are shared, so changing a group's selection shows in both.
         */
        public ContentArguments copy() {

            FiltersArguments filtersArguments = new FiltersArguments();
            filtersArguments.setFilterDataType(getFilterDataType());
            filtersArguments.setParentCategoryType(getParentCategoryType());
            filtersArguments.setParentCategory(getParentCategory());
            filtersArguments.setStringCacheArgument(getStringCacheArgument());
            filtersArguments.setLanguageID(getLanguageID());
            filtersArguments.setMomentsHeaderDate(getMomentsHeaderDate());
            filtersArguments.setTextActiveFiltersForMediaLoad(getTextActiveFiltersForMediaLoad());
            // The copy's list starts empty, so this fills it with exactly this instance's groups,
            // in the same order.
            filtersArguments.addFilterCategories(getFilterCategories());
            filtersArguments.setMomentsSectionPlay(isMomentsSectionPlay());

            return filtersArguments;
        }
    }
}
