/*
 * Caches one SCModelLiteral per device id. Newer DeviceData is merged into the cached model rather
 * than replacing it, so holders of a cached literal see the updated values.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Model;

import java.util.HashMap;
import java.util.Map;

public class DeviceModelRepository {

    private Map<String, SCModelLiteral> deviceDataModelLiteralRepo = new HashMap<>();

    public SCModelLiteral getDeviceModelForName(String deviceId) {
        return deviceDataModelLiteralRepo.get(deviceId);
    }

    public void updateDatabaseWithDeviceData(DeviceData deviceData) {
        SCModelLiteral modelLiteral = deviceData.toModelLiteral();
        Model model = modelLiteral.getValue();

        SCModelLiteral existingModel = getDeviceModelForName(deviceData.deviceId);
        if (existingModel != null) {
            // Merges into the stored model in place; the newly built literal is then discarded.
            existingModel.getValue().updateWithModel(model);
        } else {
            // The key is the model's deviceId, which toModelLiteral copied from
            // deviceData.deviceId.
            this.deviceDataModelLiteralRepo.put(model.deviceId, modelLiteral);
        }
    }

    public void clearRepository() {
        this.deviceDataModelLiteralRepo.clear();
    }
}
