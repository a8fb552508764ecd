/*
 * Pairs one passenger's personal record with that passenger's insurance data, both returned
 * exactly as stored.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class AirTicketPassengerInfo extends JsonBaseModel implements Serializable {
    private static final long serialVersionUID = -183891065204177434L;


    private AirTicketCommonPassengerListDataItem personalData;
    private AirTicketInsurancesData insurancesData;

    /**
     * This is the only constructor and it takes both parts; there is no no-argument constructor.
     * Neither argument is checked, so a null is stored as given and comes back from the getter.
     */
    public AirTicketPassengerInfo(AirTicketCommonPassengerListDataItem personalData, AirTicketInsurancesData insurancesData) {
        this.personalData = personalData;
        this.insurancesData = insurancesData;
    }

    public AirTicketCommonPassengerListDataItem getPersonalData() {
        return personalData;
    }

    public void setPersonalData(AirTicketCommonPassengerListDataItem personalData) {
        this.personalData = personalData;
    }

    public AirTicketInsurancesData getInsurancesData() {
        return insurancesData;
    }

    public void setInsurancesData(AirTicketInsurancesData insurancesData) {
        this.insurancesData = insurancesData;
    }

}
