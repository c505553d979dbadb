/*
 * Callbacks for the promotion popup's lifecycle. DalreTroClient.showPromoPopup passes this
 * listener to PromoLoader, while DalreTroActivity opens the popup with no listener.
 */
package com.dalretro.sdk;

public interface PromosListener {
	    /**
	     * Promotions have been received.
	     */
	    void onPromosReceived();
	    
	    /**
	     * The promotion box has been displayed
	     */
	    void onPromosDisplayed();
	    
	    /**
	     * The promotion box has been closed.
	     */
	    void onPromosDismissed();
	    
	    /**
	     * The promotion box was clicked.
	     */
	    void onPromosClicked();
	    
	    /**
	     * No response was received and no promotion
	     * will be displayed.
	     */
	    void onPromosNotReceived();
	    
}
