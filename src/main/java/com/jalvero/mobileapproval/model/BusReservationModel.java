/*
 * Holds one bus record for the reservation screens. The same shape serves stops, scheduled runs
 * and booked runs, so any one JSON reply fills only some fields and leaves the rest null. Every
 * value is a String, including seat counts and times, so callers must parse them before doing
 * arithmetic or comparing times.
 */
package com.jalvero.mobileapproval.model;

/**
 * 班车实体：站点(id/text)、班次、已订班车共用。Gson 按字段名填充，所有字段都是 String。
 */
public class BusReservationModel {
    private String id;                      // 站点或线路 id
    private String text;                    // 站点名；城际线路为 "起点--终点"
    private String busNumberId;             // 班次 id，预约时作为 busNumber
    /**
     * Booking and cancelling both send a value under the busNumber parameter, but from different
     * fields. Passing busNumberId when cancelling would point at the run rather than at the
     * booking record.
     */
    private String busNumberBookId;         // 预约记录 id，取消时作为 busNumber
    private String passengerBus;            // 班车名称
    private String departureTime;           // 发车时间 yyyy-MM-dd HH:mm
    private String arrivalTime;             // 到达时间 yyyy-MM-dd HH:mm
    private String startSiteName;           // 起点站
    private String endSiteName;             // 终点站
    private String peopleNumber;            // 剩余座位数
    private String seatNumber;              // 座位号
    private String bookNumber;              // 已预约人数
    private String presetParametersStart;   // 预约开始时间
    private String presetParameters;        // 预约截止时间
    private String bookFlag;                // 班车列表 "0" 可预约；已订班车 "2" 可取消

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getBusNumberId() {
        return busNumberId;
    }

    public String getBusNumberBookId() {
        return busNumberBookId;
    }

    public String getPassengerBus() {
        return passengerBus;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getStartSiteName() {
        return startSiteName;
    }

    public String getEndSiteName() {
        return endSiteName;
    }

    public String getPeopleNumber() {
        return peopleNumber;
    }

    /**
     * peopleNumber and seatNumber are the only fields with setters, so code can change them after
     * Gson has filled the object. Every other field is read-only once parsed.
     */
    public void setPeopleNumber(String peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getBookNumber() {
        return bookNumber;
    }

    public String getPresetParametersStart() {
        return presetParametersStart;
    }

    public String getPresetParameters() {
        return presetParameters;
    }

    public String getBookFlag() {
        return bookFlag;
    }
}
