/*
 * Holds two car lists, the company's own cars and rented ones; the getters return the stored
 * lists, not copies.
 */
package com.lordevo.elmahy.models;

import java.util.ArrayList;

public class Cars {
    private ArrayList<Car> companyCars;
    private ArrayList<Car> rentedCars;

    public ArrayList<Car> getCompanyCars() {
        return companyCars;
    }

    public ArrayList<Car> getRentedCars() {
        return rentedCars;
    }
}
