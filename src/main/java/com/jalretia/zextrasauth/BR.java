package com.jalretia.zextrasauth;

/**
 * DataBinding Generated Class
 * This class is used to store Integers for certain properties used in layout files
 * to access the corresponding property for DataBinding (via) the ViewModel associated with it.
 *
 * This class is automatically generated during the compilation of the application.
 * If this class doesn't compile, delete the build folder or clean the project.
 *
 */
public class BR {
    /**
     * Ids run densely from 0. They must stay in step with InnerBrLookup in DataBinderMapperImpl,
     * which maps the same numbers back to these names.
     */
    public static final int _all = 0;
    public static final int activityviewmodel = 1;
    public static final int viewmodel = 2;
}
