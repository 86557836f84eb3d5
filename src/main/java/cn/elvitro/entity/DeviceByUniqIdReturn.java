package cn.elvitro.entity;

/**
 * Reply of get_device_by_unqid (the device whose unique id was scanned) and of get_device_detail.
 */
public class DeviceByUniqIdReturn extends BaseResult {
    private MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity data;

    public MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity getData() {
        return data;
    }
}
