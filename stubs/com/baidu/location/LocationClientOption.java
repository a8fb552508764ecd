// Stand-in for the Baidu location SDK's LocationClientOption: the request settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    int priority;
    String addrType;
    boolean disableCache;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the client gives one fix per start, as the SDK does. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /**
     * Stored only: this client reports an address whatever this says, while the SDK returns one
     * only when asked.
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }
}
