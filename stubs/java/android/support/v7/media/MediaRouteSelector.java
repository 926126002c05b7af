// Stand-in for mediarouter-v7's MediaRouteSelector (not served): a set of control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(new ArrayList<String>());
    private final List<String> categories;

    MediaRouteSelector(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getControlCategories() {
        return new ArrayList<>(categories);
    }

    public boolean isEmpty() {
        return categories.isEmpty();
    }

    /** True when the route offers one of the categories (an empty selector matches every route). */
    public boolean matches(List<String> routeCategories) {
        if (categories.isEmpty()) return true;
        for (String c : categories) if (routeCategories.contains(c)) return true;
        return false;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!categories.contains(category)) categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(categories));
        }
    }
}
