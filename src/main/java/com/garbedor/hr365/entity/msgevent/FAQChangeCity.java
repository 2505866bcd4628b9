/*
 * Event like ArticleChangeCity but for the FAQ lists; city stays null until setCity is called.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.City;

/**
 * The city of the FAQ lists has changed.
 */
public class FAQChangeCity {
    private City city;

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
