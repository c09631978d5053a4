package ru.cyvatix.core.legacy.search.interfaces;

/**
 * Methods for working with ticket data
 *
 */

@Deprecated
public interface TicketDataInterface {

    /**
     * @return true if ticket is in favorites
     */
    boolean isInFavorites();

    /**
     * @return true if it's a oneway ticket
     */
    boolean withoutReturn();

    /**
     * @return iata code of origin airport
     */
    String getOriginIata();

    /**
     * @return iata code of destination airport
     */
    String getDestinationIata();

    /**
     * @return iata code of origin airport on return flights
     */
    String getReturnOriginIata();

    /**
     * @return iata code of destination airport on return flights
     */
    String getReturnDestinationIata();

    /**
     * @return departure time in seconds
     */
    Long getDeparture();

    /**
     * @return arrival time in seconds
     */
    Long getArrival();

    /**
     * @return departure time on return flights in seconds
     */
    Long getReturnDeparture();

    /**
     * @return arrival time on return flights in seconds
     */
    Long getReturnArrival();

    /**
     * @return number of transfers in direct flights
     */
    int getTransferCount();

    /**
     * @return number of transfers in return flights
     */
    int getReturnTransferCount();

    /**
     * @return flight duration in minutes
     */
    int getDurationInMinutes();

    /**
     * @return flight duration on return flights in minutes
     */
    int getReturnDurationInMinutes();

    /**
     * @return ticket price
     */
    int getPrice();

    /**
     * @return main airline
     */
    String getMainAirline();
}
