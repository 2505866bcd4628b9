/*
 * Event carrying the picked City and the opener's code. The code is fixed by the constructor, with
 * GetCity() leaving it 0, while the city is set afterwards. The two constants are the codes of the
 * two known openers.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.City;

/**
 * The city picked in the city list. code is the one the opener passed to TwoCityActivity.start,
 * so an opener can tell its own pick from others; 0 when none was passed.
 */
public class GetCity {
    public static final int GETCITY_CODE_BUYSSORDER = 1;
    public static final int GETCITY_CODE_BUYSSSTART = 2;

    private int code;
    private City city;

    public GetCity() {
    }

    public GetCity(int code) {
        this.code = code;
    }

    public City getCity() {
        return city;
    }

    public int getCode() {
        return code;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
