package com.calsavio.matrrulerunner.push;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.MatrException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * A received push notification: title, body and the message's string data pairs as metadata. The
 * rule events receive it as a literal of the "Notification" model.
 */
public class Notification {

    /**
     * Name of the model in the app's data that the rule events receive.
     */
    public static final String TYPE = "Notification";

    private String title;
    private String body;
    private Map<String, String> metadata;

    public Notification() {
    }

    /**
     * metadata stays null, so toModelLiteral leaves that attribute as the template has it.
     */
    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Fills a copy of the "Notification" model template: attributes title and body, and metadata
     * (a map of strings). A null field leaves its attribute as the template has it. Returns null
     * when a value cannot be converted; callers must handle that.
     */
    public SCLiteral toModelLiteral() {
        // Each call gets its own template copy, so notifications never share attribute values. The
        // cast assumes the data source named Notification is a Model.
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(TYPE);

        try {
            if (title != null) {
                // Attribute names are fixed here and must match the template's attribute names.
                model.getAttribute("title").setValue(new SCString(title));
            }
            if (body != null) {
                model.getAttribute("body").setValue(new SCString(body));
            }
            if (metadata != null) {
                // Same conversion as DeviceData: through JSON and Jackson to the plain object form
                // that Serialization expects for the metadata attribute.
                JSONObject metadataJson = new JSONObject(metadata);
                ObjectMapper mapper = new ObjectMapper();
                Object obj = mapper.readValue(metadataJson.toString(), Object.class);
                Attribute atMetadata = model.getAttribute("metadata");
                // getOf() is dereferenced, so the template's metadata attribute must declare an
                // element type.
                SCLiteral valueLiteral = Serialization.getValueAsLiteral(obj, atMetadata.getType(), atMetadata.getOf().getType());
                atMetadata.setValue(valueLiteral);
            }

            // Reached only when every present field was converted.
            return new SCModelLiteral(model);

        } catch (IOException e) {
            // Errors are printed and the method falls through to return null; no exception reaches
            // the caller.
            e.printStackTrace();
        } catch (MatrException e) {
            e.printStackTrace();
        }

        return null;
    }
}
