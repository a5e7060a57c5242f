/*
 * Bundles one reservation's booking details with its restaurant's name, address, phone and
 * coordinates, as mutable state set field by field. Each setter stores its argument as given and
 * each getter returns the stored value, so the object does no parsing, formatting or checking.
 * Reference fields start null. The getters return the same Date and RestaurantDetail objects they
 * were given, without copying, so a change made through either one also shows in this object.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import java.io.Serializable;
import java.util.Date;

/**
 * A reservation as the reservation screens show and edit it, with its restaurant.
 */
public class ReservationAdapterListModel implements Serializable {

    /**
     * Two separate identifiers are kept, a confirmation number and a confirmation code; nothing in
     * this class ties one to the other.
     */
    private String confirmationNumber;
    private String confirmationCode;
    private String restaurantId;
    private String restaurantNumber;
    /**
     * Day as text, kept beside the Date in dateTime; the class never derives one from the other,
     * so a caller changing one must also update the other to keep them in step.
     */
    private String dayReservation;
    /** Time reserved, "hh:mm a". */
    private String timeReservation;
    private Date dateTime;
    /**
     * Guest count is kept as a String, unlike the int numberOfGuest of the request models, so it
     * has to be converted when copied between them.
     */
    private String numberOfGuests;
    /**
     * Guest contact details are flattened into this object rather than held in a GuestInfoModel.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNo;
    /**
     * Free text stored unchecked; it reads back as null when never set.
     */
    private String specialInstructions;
    /**
     * Both the RestaurantDetail and the flat restaurant fields below are kept; setting one does
     * not fill the others.
     */
    private RestaurantDetail restaurantDetail;
    private String restaurantName;
    private String addrLineOne;
    private String addrLineTwo;
    private String city;
    private String state;
    private String zipCode;
    /**
     * The restaurant's phone, kept apart from the guest's phoneNo.
     */
    private String phoneNumberRestaurant;
    /**
     * Boxed Double, so a missing coordinate can be null; unboxing a null value into a double
     * throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public String getDayReservation() {
        return dayReservation;
    }

    public void setDayReservation(String dayReservation) {
        this.dayReservation = dayReservation;
    }

    public String getTimeReservation() {
        return timeReservation;
    }

    public void setTimeReservation(String timeReservation) {
        this.timeReservation = timeReservation;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(String numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public RestaurantDetail getRestaurantDetail() {
        return restaurantDetail;
    }

    public void setRestaurantDetail(RestaurantDetail restaurantDetail) {
        this.restaurantDetail = restaurantDetail;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getAddrLineOne() {
        return addrLineOne;
    }

    public void setAddrLineOne(String addrLineOne) {
        this.addrLineOne = addrLineOne;
    }

    public String getAddrLineTwo() {
        return addrLineTwo;
    }

    public void setAddrLineTwo(String addrLineTwo) {
        this.addrLineTwo = addrLineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhoneNumberRestaurant() {
        return phoneNumberRestaurant;
    }

    public void setPhoneNumberRestaurant(String phoneNumberRestaurant) {
        this.phoneNumberRestaurant = phoneNumberRestaurant;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
