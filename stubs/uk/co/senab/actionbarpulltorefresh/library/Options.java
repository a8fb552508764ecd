// Stand-in for ActionBar-PullToRefresh's Options (+ Builder): header layout, header transformer, pull distance.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /**
     * Defaults to 0, meaning no header view, unlike the library, which defaults to its own header
     * layout.
     */
    int headerLayout;
    HeaderTransformer headerTransformer;
    float refreshScrollDistance = 0.5f;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Options options = new Options();

        public Builder headerLayout(int layoutId) {
            options.headerLayout = layoutId;
            return this;
        }

        public Builder headerTransformer(HeaderTransformer transformer) {
            options.headerTransformer = transformer;
            return this;
        }

        /** Fraction of the layout's height a pull must cover to start a refresh. */
        public Builder scrollDistance(float distance) {
            options.refreshScrollDistance = distance;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
