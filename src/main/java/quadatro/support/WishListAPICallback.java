/*
 * Single-method callback that reports one boolean, inMyWishList, from a response.
 */
package quadatro.support;

public interface WishListAPICallback {
    void onWishListResponse(boolean inMyWishList);
}
