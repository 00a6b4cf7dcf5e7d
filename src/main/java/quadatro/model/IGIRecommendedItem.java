/*
 * Plain holder for a recommended item's ID, photo, title and price.
 */
package quadatro.model;

public class IGIRecommendedItem {
    public String ID;
    public String photo;
    public String title;
    public double price;
}
