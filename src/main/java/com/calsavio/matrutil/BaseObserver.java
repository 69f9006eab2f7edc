package com.calsavio.matrutil;

import java.util.Observable;

/**
 * Observable hub: each method marks the state changed and pushes one MatrMessage to all observers,
 * synchronously on the caller's thread.
 */
public class BaseObserver extends Observable {

    /*
        Método que envía el mensaje a los observadores de este Observable
        para comunicar un cambio en la UI.
    */

    public void matrUIChange() {
        // notifyObservers does nothing unless setChanged was called first, so every method pairs
        // the two.
        setChanged();
        notifyObservers(new  MatrMessage(MessageType.MATR_UI_CHANGE));
    }

    /* Método que envía el mensaje a los observadores de este Observable
       para comunicar un cambio de permisos de la aplicación.
    */

    public void matrUIPermission() {
        setChanged();
        notifyObservers(new  MatrMessage(MessageType.MATR_UI_PERMISSION));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para comunicar la salida de la APP.
    */

    public void matrCoreExit() {
        setChanged();
        notifyObservers(new MatrMessage(MessageType.MATR_EXIT));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para comunicar la terminación de la APP.
    */

    public void matrCoreKill() {
        setChanged();
        notifyObservers(new MatrMessage(MessageType.MATR_KILL));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para comunicar el cierre de la APP.
    */

    public void matrCoreClose() {
        setChanged();
        notifyObservers(new MatrMessage(MessageType.MATR_CLOSE));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para comunicar que finalizó la última actividad.
    */

    public void matrLastActivityFinished() {
        setChanged();
        notifyObservers(new MatrMessage(MessageType.MATR_LAST_ACTIVITY_FINISHED));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para notificar que se actualizaron los atributos de la aplicación.
    */

    public void matrAttributesUpdated() {
        setChanged();

        notifyObservers(new MatrMessage(MessageType.MATR_ATTRIBUTES_UPDATED));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para notificar que se actualizaron los atributos del objeto indicado.
    */

    public void matrAttributesUpdated(Object attributes) {
        setChanged();

        // Sends the object through the Object constructor; the message text stays null.
        notifyObservers(new MatrMessage(MessageType.MATR_ATTRIBUTES_UPDATED, attributes));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para notificar que se actualizaron los atributos de un elemento de
        una lista en la posición indicada.
    */

    public void matrAttributeUpdatedList(Object attributes, int poslist) {
        setChanged();

        // The only message carrying an index; for other types getIndex returns 0.
        notifyObservers(new MatrMessage(MessageType.MATR_ATTRIBUTE_LIST, attributes, poslist));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para notificar una actualización.
    */

    public void matrUpdating() {
        setChanged();

        notifyObservers(new MatrMessage(MessageType.MATR_UPDATING));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para notificar la verificación de la versión.
    */

    public void matrCheckVersion() {
        setChanged();

        notifyObservers(new MatrMessage(MessageType.MATR_CHECK_VERSION));
    }

    /*
        Método que envía el mensaje a los observadores de este Observable
        para notificar el reinicio de la aplicación.
    */

    public void matrRestart() {
        setChanged();

        notifyObservers(new MatrMessage(MessageType.MATR_RESTART));
    }

    /*
       Método que envía el mensaje a los observadores de este Observable
       para notificar la acción indicada.
   */

    public void matrAction(String message) {
        setChanged();

        // The String argument selects the String constructor, so the action name is in getMessage
        // and getObject is null.
        notifyObservers(new MatrMessage(MessageType.MATR_ACTION, message));
    }

    /*
       Método que envía el mensaje a los observadores de este Observable
       para notificar un evento del ciclo de vida.
   */

    public void matrLifeCycle(Object[] attributes) {
        setChanged();

        // An Object[] goes to the Object constructor, so observers read it from getObject, not
        // getMessage.
        notifyObservers(new MatrMessage(MessageType.MATR_LIFECYCLE, attributes));
    }

    /*
       Método que envía el mensaje a los observadores de este Observable
       para notificar la experiencia inicial.
   */

    public void matrInitialExperience(Object[] attributes) {
        setChanged();

        notifyObservers(new MatrMessage(MessageType.MATR_INITIAL_EXPERIENCE, attributes));
    }

    /*
       Método que envía el mensaje a los observadores de este Observable
       para notificar el onResume de la actividad.
   */

    public void matrActivityOnResume() {
        setChanged();

        notifyObservers(new MatrMessage(MessageType.MATR_ACTIVITY_ON_RESUME));
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to its BaseObserver; fields a
     * constructor doesn't set stay null or 0.
     */
    public class MatrMessage {
        private MessageType messageType;
        private String message;
        private Object object;
        private int index;

        public MatrMessage(MessageType messageType) {
            this.messageType = messageType;
        }

        public MatrMessage(MessageType messageType, String message) {
            this.messageType = messageType;
            this.message = message;
        }

        public MatrMessage(MessageType messageType, Object object) {
            this.messageType = messageType;
            this.object = object;
        }

        public MatrMessage(MessageType messageType, Object object, int index) {
            this.messageType = messageType;
            this.object = object;
            this.index = index;
        }

        /**
         * With a null message argument this call is ambiguous against the other two-argument
         * overloads, so callers must cast.
         */
        public MatrMessage(MessageType messageType, String message, Object object) {
            this.messageType = messageType;
            this.message = message;
            this.object = object;
        }

        public MessageType getMessageType() {
            return messageType;
        }

        public void setMessageType(MessageType messageType) {
            this.messageType = messageType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Observers switch on this; adding a type needs a matching sender and handler.
     */
    public enum MessageType {
        MATR_ATTRIBUTES_UPDATED,
        MATR_CLOSE,
        MATR_RESTART,
        MATR_UPDATING,
        MATR_ACTION,
        MATR_CHECK_VERSION,
        MATR_EXIT,
        MATR_KILL,
        MATR_LAST_ACTIVITY_FINISHED,
        MATR_UI_CHANGE,
        MATR_UI_PERMISSION,
        MATR_ATTRIBUTE_LIST,
        MATR_LIFECYCLE,
        MATR_INITIAL_EXPERIENCE,
        MATR_ACTIVITY_ON_RESUME
    }
}
