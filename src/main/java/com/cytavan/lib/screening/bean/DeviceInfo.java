package com.cytavan.lib.screening.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** A UPnP renderer found by the search: its name, description address and services' control URLs. */
public class DeviceInfo {
    private String name;
    private String location;
    private final Map<String, String> services = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void addService(String serviceType, String controlURL) {
        services.put(serviceType, controlURL);
    }

    /** Full service type offered for a short name such as "AVTransport", or null. */
    public String getServiceType(String name) {
        for (String type : services.keySet()) {
            if (type.startsWith("urn:schemas-upnp-org:service:" + name + ":")) return type;
        }
        return null;
    }

    public String getControlURL(String serviceType) {
        return services.get(serviceType);
    }
}
