/*
 * Converts between a device-access model literal and a DeviceAccess, which pairs a DeviceData with
 * an access type from 0 to 2. createFromModelLiteral reads the model's device and accessType
 * attributes and rejects out-of-range types. toModelLiteral fills a fresh DeviceAccess template
 * copy and takes the device's model literal from a DeviceModelRepository.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class DeviceAccess {

    public DeviceData device;
    /**
     * In the range 0 to 2 when created by createFromModelLiteral.
     */
    public int accessType;

    public static DeviceAccess createFromModelLiteral(SCModelLiteral modelLiteral) throws MatrException.MatrAsyncException {

        Attribute attributeNum = modelLiteral.getValue().getAttribute("accessType");
        // The device attribute's literal must be an SCModelLiteral, otherwise this cast throws a
        // ClassCastException.
        SCModelLiteral attributeLiteral = (SCModelLiteral) modelLiteral.getValue().getAttribute("device").getLiteral();

        DeviceData device = DeviceData.createFromModelLiteral(attributeLiteral);
        DeviceAccess deviceAccess = new DeviceAccess();

        // The cast needs the attribute value to be an Integer object; a value such as 3 or -1 then
        // fails the range check below.
        int value = (int) attributeNum.getValue();

        if (value < 0 || value > 2) {
            throw new MatrException.MatrAsyncException("Device accessType value should be 0, 1, or 2.");
        } else {
            deviceAccess.accessType = value;
        }

        deviceAccess.device = device;

        return deviceAccess;
    }

    public SCLiteral toModelLiteral(DeviceModelRepository deviceModelRepository) throws MatrException {
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(Enums.LiteralType.DeviceAccess.toString());

        Attribute atAccessType = model.getAttribute("accessType");
        atAccessType.setValue(this.accessType);

        Attribute atDevice = model.getAttribute("device");
        // Uses the repository's stored literal for the device id, which is null when the
        // repository has no entry for that id.
        atDevice.setValue(deviceModelRepository.getDeviceModelForName(this.device.deviceId));

        return new SCModelLiteral(model);
    }


}
