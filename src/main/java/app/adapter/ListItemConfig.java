package app.adapter;

/**
 * Simple config object that carries optional layout resources.
 */
public class ListItemConfig {

    //dynamic members
    public final int itemLayout;
    /**
     * The optional layouts are Integer so that null can mean not configured.
     */
    public final Integer headerLayout;
    public final Integer footerLayout;
    public final Integer emptyLayout;
    public final Integer failedLayout;
    public final Integer loadingLayout;


    /**
     * Constructor to initialize from a builder object.
     */
    private ListItemConfig(Builder builder) {

        //set up immutable config data
        this.itemLayout = builder.itemLayoutRes;
        this.headerLayout = builder.headerLayoutRes;
        this.footerLayout = builder.footerLayoutRes;
        this.emptyLayout = builder.emptyLayoutRes;
        this.failedLayout = builder.failedLayoutRes;
        this.loadingLayout = builder.loadingLayoutRes;
    }

    public static class Builder {

        //mutable proxy
        private final int itemLayoutRes;
        private Integer headerLayoutRes = null;
        private Integer footerLayoutRes = null;
        private Integer emptyLayoutRes = null;
        private Integer failedLayoutRes = null;
        private Integer loadingLayoutRes = null;

        /**
         * The item layout is required, and every optional layout starts as null.
         */
        public Builder(int itemLayout) {
            itemLayoutRes = itemLayout;
        }

        /**
         * Layout of the list header.
         *
         * @param resId Layout identifier.
         *
         * @return Builder's instance.
         */
        public Builder setHeaderLayout(int resId) {
            // Calling this again overwrites the earlier header layout.
            headerLayoutRes = resId;
            return this;
        }

        /** Layout of the list footer. */
        public Builder setFooterLayout(int resId) {
            footerLayoutRes = resId;
            return this;
        }

        /**
         * Reconstruct the configurations object based on his builder delegate.
         *
         * @return New ListItemConfig object.
         */
        public ListItemConfig build() {
            // Each call creates a new object from the builder's current values.
            return new ListItemConfig(this);
        }
    }
}
