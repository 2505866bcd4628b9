/*
 * Event carrying the new City, set through setCity after construction; a post made without calling
 * setCity carries a null city.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.City;

/**
 * The city of the article lists has changed.
 */
public class ArticleChangeCity {
    private City city;
    /**
     * Whether the city came from the location fix; nothing sets it, so it is false.
     */
    private boolean getGps;

    public City getCity() {
        return city;
    }

    public boolean isGetGps() {
        return getGps;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
