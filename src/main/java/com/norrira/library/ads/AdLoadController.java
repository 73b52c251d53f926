package com.norrira.library.ads;

/**
 * an interface for all controller class
 *
 */
public interface AdLoadController {
    /**
     * start load ad according to the specified plan id.
     *
     * @param planid the plan id
     */
    public boolean start(String planid);

    /**
     * stop generate and load advertisement
     */
    public boolean stop();

    /**
     * receives status changes of a controller
     */
    public static interface StatusListener {
        /**
         * invoke when the status of the controller has been changed
         *
         * @param newStatus the new status
         * @param extra     extra parameter.
         */
        public void onStatusChanged(int newStatus, Object extra);
    }
}
