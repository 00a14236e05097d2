/*
 * Checked exception raised while parsing a page label index or one of its sequences; each
 * constructor just forwards its message and cause.
 */
package com.amazon.kedu.pagelabels;

public class PageLabelIndexParseException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Creates a new <code>PageLabelIndexParseException</code> instance.
    */
   public PageLabelIndexParseException() {
      super();
   }

   public PageLabelIndexParseException(String message) {
      super(message);
   }

   public PageLabelIndexParseException(Throwable cause) {
      super(cause);
   }

   public PageLabelIndexParseException(String message, Throwable cause) {
      super(message, cause);
   }

}
