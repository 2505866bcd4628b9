package com.garbedor.hr365.entity.msgevent;

/**
 * Asks the main screen to show the Me tab. Carries no data.
 */
public class GoToTabMe {
}
