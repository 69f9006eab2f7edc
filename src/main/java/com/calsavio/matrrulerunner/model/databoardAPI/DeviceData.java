/*
 * Carries a device id and a string-to-string metadata map and converts it to and from the rule
 * runner's model literals. toModelLiteral copies the DeviceData template, turns the metadata map
 * into a literal through a JSON round trip and Serialization, and sets the model's deviceId.
 * createFromModelLiteral reads these values back and requires a deviceId. DeviceModelRepository
 * stores the results of toModelLiteral, and DeviceAccess calls createFromModelLiteral.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceData {

    public String deviceId;
    public Map<String, String> metadata;

    public SCModelLiteral toModelLiteral() {
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(Enums.LiteralType.DeviceData.toString());

        try {
            if (metadata != null) {
                // The map goes through JSON text and Jackson so that Serialization receives a
                // plain parsed map of string values, converted to the metadata attribute's
                // declared type and element type.
                JSONObject metadataJson = new JSONObject(metadata);
                ObjectMapper mapper = new ObjectMapper();
                Object obj = mapper.readValue(metadataJson.toString(), Object.class);
                Attribute atMetadata = model.getAttribute("metadata");
                SCLiteral valueLiteral = Serialization.getValueAsLiteral(obj, atMetadata.getType(), atMetadata.getOf().getType());
                atMetadata.setValue(valueLiteral);
            }

            // deviceId is set even when metadata is null; in that case the metadata attribute
            // keeps its template value.
            model.deviceId = this.deviceId;

            return new SCModelLiteral(model);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (MatrException e) {
            e.printStackTrace();
        }

        // Reached only when the metadata conversion throws; the error is printed and the caller
        // gets null.
        return null;
    }

    public static DeviceData createFromModelLiteral(SCModelLiteral modelLiteral) throws MatrException.MatrAsyncException {
        DeviceData deviceData = new DeviceData();

        String deviceId = modelLiteral.getValue().deviceId;

        // A model without a deviceId cannot be tied to a device, so it is rejected with an async
        // exception.
        if (deviceId == null) {
            throw new MatrException.MatrAsyncException("DeviceData is not valid, make sure you have loaded it from broker service getDevices().");
        }

        deviceData.deviceId = deviceId;

        // Each metadata value must be an SCString; for example room mapped to SCString("kitchen")
        // becomes room mapped to "kitchen". A null map leaves metadata null.
        Map<String, SCLiteral> metadata = (Map<String, SCLiteral>) modelLiteral.getValue().getAttribute("metadata").getValue();
        if (metadata != null) {
            Map<String, String> metadataString = new HashMap<>();
            for (String key: metadata.keySet()) {
                metadataString.put(key,((SCString)metadata.get(key)).getString());
            }

            deviceData.metadata = metadataString;
        }

        return deviceData;
    }
}
