/*
 * Reads a menu XML resource and turns each item element into an ActionItem added to a QuickAction.
 * inflate opens the resource parser, parseMenu walks its events, and a per-call QuickActionState
 * holds the current item's attributes from its start tag to its end tag, where the item is added.
 * Parse and IO errors are rethrown as InflateException, and the parser is closed whether parsing
 * succeeds or fails.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.InflateException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuickActionInflater {

    private static final String XML_MENU = "menu";

    private static final String XML_ITEM = "item";

    /**
     * Item attributes are looked up in this namespace, as android:id, android:title and
     * android:icon.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final String ATTR_ID = "id";

    private static final String ATTR_TITLE = "title";

    private static final String ATTR_ICON = "icon";

    private Context mContext;

    public QuickActionInflater(Context context) {
        mContext = context;
    }

    public void inflate(int menuRes, QuickAction action) {
        XmlResourceParser parser = null;
        try {
            parser = mContext.getResources().getLayout(menuRes);
            // The attribute set follows the parser's current tag, so reading it while on an item
            // start tag gives that item's attributes.
            AttributeSet attrs = Xml.asAttributeSet(parser);

            parseMenu(parser, attrs, action);

        } catch (XmlPullParserException e) {
            throw new InflateException("Error inflating menu XML", e);

        } catch (IOException e) {
            throw new InflateException("Error inflating menu XML", e);

        } finally {
            // Runs on every exit, including the RuntimeExceptions thrown by parseMenu.
            if (parser != null)
                parser.close();
        }
    }

    /**
     * Called from {@link #inflate(int, QuickAction)} to read the items
     * of the menu tag into the {@link QuickAction}.
     */
    private void parseMenu(XmlPullParser parser, AttributeSet attrs, QuickAction action)
            throws XmlPullParserException, IOException {

        QuickActionState quickActionState = new QuickActionState(action);

        // Get the menu tag out of the way, if it exists.
        int eventType = parser.getEventType();

        String tagName;
        // Elements inside the menu other than item are skipped with their content: the flag stays
        // set until an end tag of the same name, and start tags met meanwhile are ignored.
        boolean lookingForEndOfUnknownTag = false;
        String unknownTagName = null;

        // This loop will skip to the menu start tag
        do {
            // The first start tag must be menu, or parsing stops with an exception; a document
            // with no start tag reaches the second loop at END_DOCUMENT and throws there.
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if (tagName.equals(XML_MENU)) {
                    // Go to next tag
                    eventType = parser.next();
                    break;
                }

                throw new RuntimeException("Expecting menu, got " + tagName);
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        boolean reachedEndOfMenu = false;
        while (!reachedEndOfMenu) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (lookingForEndOfUnknownTag) {
                        break;
                    }

                    tagName = parser.getName();
                    if (tagName.equals(XML_ITEM)) {
                        quickActionState.readItem(attrs);
                    } else {
                        lookingForEndOfUnknownTag = true;
                        unknownTagName = tagName;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if (lookingForEndOfUnknownTag && tagName.equals(unknownTagName)) {
                        lookingForEndOfUnknownTag = false;
                        unknownTagName = null;
                    } else if (tagName.equals(XML_ITEM)) {
                        // Adds the item read at its start tag once; a further item end tag without
                        // a new read adds nothing.
                        if (!quickActionState.hasAddedItem()) {
                            quickActionState.addItem();
                        }
                    } else if (tagName.equals(XML_MENU)) {
                        // Parsing stops at the menu end tag, and anything after it is not read.
                        reachedEndOfMenu = true;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new RuntimeException("Unexpected end of document");
            }
            eventType = parser.next();
        }
    }

    /**
     * Per-inflation holder for the attributes of the item being read and whether it has been added
     * yet.
     */
    private class QuickActionState {
        
        private QuickAction action;
        private int itemId;
        private String itemTitle;
        private Drawable itemIcon;
        private boolean itemAdded;
        
        public QuickActionState(QuickAction action) {
            this.action = action;
        }

        /**
         * Called when the parser is pointing to a menu item tag.
         */
        public void readItem(AttributeSet attrs) {
            Log.d("QuickActionInflater", "item read! itemId = " + itemId);
            // Read the item attributes.
            itemId = attrs.getAttributeResourceValue(ANDROID_NS, ATTR_ID, 0);
            itemTitle = mContext.getString(attrs.getAttributeResourceValue(ANDROID_NS, ATTR_TITLE, 0));
            // With no icon attribute, the icon falls back to android.R.color.transparent.
            itemIcon = mContext.getResources().getDrawable(attrs.getAttributeResourceValue(ANDROID_NS, ATTR_ICON, android.R.color.transparent));
            // The item is added when its end tag is reached
            itemAdded = false;
        }

        private ActionItem setItem() {
            return new ActionItem(itemId, itemTitle, itemIcon);
        }

        public void addItem() {
            itemAdded = true;
            action.addActionItem(setItem());
        }

        public boolean hasAddedItem() {
            return itemAdded;
        }
    }

}
