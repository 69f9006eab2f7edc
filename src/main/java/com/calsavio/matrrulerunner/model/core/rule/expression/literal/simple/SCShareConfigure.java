/*
 * Collects the settings of a share action for rule scripts: title, text, subject, image and link
 * URLs, email addresses and an optional media file. The constructor registers each setter as a
 * script method. Most setters take SCString, setEmailAddresses takes any object and setMediaFile
 * takes an SCMediaFile. Setters unwrap script literals into plain Java values that the getters
 * return. compareTo treats two configurations as equal when all these settings match.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.List;

public class SCShareConfigure extends SCSimpleCallableLiteral {

    /**
     * Read and written only through its accessors; it plays no part in compareTo.
     */
    private boolean didChange = false;
    /**
     * Starts empty and is replaced as a whole, not appended to, by setEmailAddresses.
     */
    private List<String> emailAddresses = new ArrayList<String>();
    /**
     * Text fields start as empty strings rather than null, which compareTo relies on when it calls
     * equals on them.
     */
    private String title = "";
    private String text = "";
    private String URLImage = "";
    private String URLLink = "";
    private String subject = "";
    private SCMediaFile mediaFile = null;

    public SCShareConfigure() {
        registerMethods();
    }

    public void registerMethods() {

        Object[] objs = new Object[2];
        objs[0] = Enums.CallMethod.setTitle.toString();
        Class[] classes = {SCString.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setTitle.toString());


        objs = new Object[2];
        objs[0] = Enums.CallMethod.setText.toString();
        classes = new Class[]{SCString.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setText.toString());

        objs = new Object[2];
        objs[0] = Enums.CallMethod.setURLImage.toString();
        classes = new Class[]{SCString.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setURLImage.toString());

        objs = new Object[2];
        // Registered with an Object parameter so a list literal can be passed; the setter does its
        // own filtering.
        objs[0] = Enums.CallMethod.setEmailAddresses.toString();
        classes = new Class[]{Object.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setEmailAddresses.toString());

        objs = new Object[2];
        objs[0] = Enums.CallMethod.setSubject.toString();
        classes = new Class[]{SCString.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setSubject.toString());

        objs = new Object[2];
        objs[0] = Enums.CallMethod.setURLLink.toString();
        classes = new Class[]{SCString.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setURLLink.toString());

        objs = new Object[2];
        objs[0] = Enums.CallMethod.setMediaFile.toString();
        classes = new Class[]{SCMediaFile.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.setMediaFile.toString());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(SCString title) {
        // Needs a non-null argument, since getString is called on it directly.
        this.title = title.getString();
    }

    public String getText() {
        return text;
    }

    public void setText(SCString text) {
        this.text = text.getString();
    }

    public String getURLImage() {
        return URLImage;
    }

    public void setURLImage(SCString URLImage) {
        this.URLImage = URLImage.getString();
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    /**
     * Keeps only the SCString elements of an SCList, in order, so a list of "a", 5, "b" becomes
     * ["a", "b"]. Anything that is not an SCList, including null, leaves an empty address list.
     */
    public void setEmailAddresses(Object addresses) {
        List<String> mails = new ArrayList<>();
        if(addresses instanceof SCList)
        {
            List values = ((SCList) addresses).getList();
            for (Object value : values) {
                if(value instanceof SCString)
                    mails.add(((SCString) value).getString());
            }
        }
        this.emailAddresses = mails;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(SCString subject) {
        this.subject = subject.getString();
    }

    public String getURLLink() {
        return URLLink;
    }

    public void setURLLink(SCString URLLink) {
        this.URLLink = URLLink.getString();
    }

    public SCMediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(SCMediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {
        // Any SCNull is unequal. Any other literal is cast, so it must be an SCShareConfigure or a
        // ClassCastException follows.
        if (literal instanceof SCNull) {
            return false;
        } else {
            SCShareConfigure shareConfigure = (SCShareConfigure) literal;

            boolean emailsMatch = false;
            // Addresses must match in count and in order. The loop checks every pair even after a
            // mismatch, which does not change the outcome.
            if (shareConfigure.getEmailAddresses().size() == this.emailAddresses.size()) {
                emailsMatch = true;
                for (int i = 0; i < this.getEmailAddresses().size(); i++) {
                    if (!this.getEmailAddresses().get(i).equals(shareConfigure.getEmailAddresses().get(i))) {
                        emailsMatch = false;
                    }
                }
            }


            // A null media file here matches only a null media file on the other side; otherwise
            // SCMediaFile.compareTo decides.
            return (emailsMatch
                    && this.getTitle().equals(shareConfigure.getTitle())
                    && this.getText().equals(shareConfigure.getText())
                    && this.getURLImage().equals(shareConfigure.getURLImage())
                    && this.getURLLink().equals(shareConfigure.getURLLink())
                    && this.getSubject().equals(shareConfigure.getSubject())
                    && (this.getMediaFile() == null
                        ? shareConfigure.getMediaFile() == null
                        : this.getMediaFile().compareTo(shareConfigure.getMediaFile())));
        }
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), literal.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), literal.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), literal.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), literal.getType());
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    @Override
    public String getType() {
        return Enums.LiteralType.ShareConfigure.toString();
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
