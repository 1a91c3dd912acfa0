// Stand-in for the chat SDK's "settings" event (im.crisp:crisp-sdk internals): the contact fields the chat asks
// for and the chat's theme colour.
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.display.ThemeStyles;
import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.model.Contact;

import java.util.EnumSet;

public final class Settings extends IncomingEvent {
    public final ContactForm contactForm;
    public final Theme theme;

    public Settings(EnumSet<Contact.Field> contactFields, ThemeStyles.ThemeColor color) {
        super("settings");
        this.contactForm = new ContactForm(contactFields);
        this.theme = new Theme(color);
    }

    public static final class ContactForm {
        private final EnumSet<Contact.Field> fields;

        ContactForm(EnumSet<Contact.Field> fields) {
            this.fields = fields;
        }

        public EnumSet<Contact.Field> getFields() {
            return fields;
        }
    }

    public static final class Theme {
        public final ThemeStyles.ThemeColor color;

        Theme(ThemeStyles.ThemeColor color) {
            this.color = color;
        }
    }
}
