/*
 * Orders AirTicketDataItem objects either by the adult price of each item's current display item
 * or by departure time. The SortKey and SortOrder given to the constructor fix which comparison
 * compare() runs and which way it points; the class never changes them afterwards.
 */
package com.pelrirex.mansinthe.utils.airticket;

import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.utils.AppUtils;

import java.util.Comparator;

public class AirDataComparator extends JsonBaseModel implements
        Comparator<AirTicketDataItem> {
    private final static String TAG = "AirTicketDataComparator";

    private SortKey AirTicketDataType;
    private SortOrder sortType;

    public enum SortKey {
        /**
         * 按金额排序
         */
        TYPE_PRICE,
        /**
         * 过滤了的
         */
        TYPE_FILTER,

        /**
         * 按时间排序
         */
        TYP_TIME,

        /**
         * 通常的，未过滤，未排序的
         */
        TYPE_NOMAL
    }

    public enum SortOrder {
        /**
         * 升序
         */
        TYPE_ASC,
        /**
         * 降序
         */
        TYPE_DESC
    }

    public AirDataComparator(SortKey type, SortOrder sortType) {
        this.AirTicketDataType = type;
        this.sortType = sortType;
    }

    @Override
    public int compare(AirTicketDataItem obj1, AirTicketDataItem obj2) {
        int ret = 0;

        // Only TYP_TIME selects the time comparison; TYPE_PRICE, TYPE_FILTER and TYPE_NOMAL all
        // fall through to price.
        if (SortKey.TYP_TIME == AirTicketDataType) {
            ret = timeCompare(obj1, obj2);
        } else {
            ret = priceCompare(obj1, obj2);
        }
        return ret;
    }

    /**
     * 价格排序
     */
    private int priceCompare(AirTicketDataItem obj1, AirTicketDataItem obj2) {

        int ret = 0;
        // Prices go through AppUtils.parseFloatSafe and are compared as floats. Under TYPE_ASC the
        // higher price compares as smaller: obj1 at 100 and obj2 at 200 gives 1, so obj1 sorts
        // after obj2.
        if (SortOrder.TYPE_ASC == sortType) {
            ret = AppUtils.parseFloatSafe(obj2.getCurrentDisplayItem()
                    .getAdultPrice()) > AppUtils.parseFloatSafe(obj1.getCurrentDisplayItem()
                    .getAdultPrice()) ? 1
                    : (AppUtils.parseFloatSafe(obj2.getCurrentDisplayItem()
                    .getAdultPrice()) < AppUtils.parseFloatSafe(obj1
                    .getCurrentDisplayItem().getAdultPrice())) ? -1
                    : 0;
        } else {
            // Any other order, null included, takes this branch: obj1 at 100 and obj2 at 200 gives
            // -1, so the lower price comes first.
            ret = AppUtils.parseFloatSafe(obj1.getCurrentDisplayItem()
                    .getAdultPrice()) > AppUtils.parseFloatSafe(obj2.getCurrentDisplayItem()
                    .getAdultPrice()) ? 1
                    : (AppUtils.parseFloatSafe(obj1.getCurrentDisplayItem()
                    .getAdultPrice()) < AppUtils.parseFloatSafe(obj2.getCurrentDisplayItem().getAdultPrice())) ? -1
                    : 0;
        }
        return ret;
    }

    /**
     * 时间排序
     */
    private int timeCompare(AirTicketDataItem obj1, AirTicketDataItem obj2) {
        int ret = 0;
        if (SortOrder.TYPE_ASC == sortType) {
            // Under TYPE_ASC the arguments are swapped, so the later departure sorts first; other
            // orders keep the departure times' natural order.
            ret = obj2.getDepartTime().compareTo(obj1.getDepartTime());
        } else {
            ret = obj1.getDepartTime().compareTo(obj2.getDepartTime());
        }
        return ret;
    }

}
