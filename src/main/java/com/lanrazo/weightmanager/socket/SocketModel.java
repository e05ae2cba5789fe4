/*
 * Builds the text frames sent to a device at a given IP address. Each setter chooses a start code
 * and an ordered list of fields, then stores the output of generateFrame in dataFrame, replacing
 * any earlier frame. The local device's IPv4 address is looked up each time and placed as the
 * first field. dataFrame starts out null, so a frame must be set before it is read for sending.
 */
package com.lanrazo.weightmanager.socket;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SocketModel {
    private String ip;
    private String dataFrame;

    public SocketModel(String ip) {
        this.ip = ip;
    }

    public void setSettingDataFrame(String idCodeEvent, String idConfig, String frameTypeSku, String frameNumLot, String frameNameVariety,
                    String frameCodeVariety, String frameCodeOrigin, String frameTypeConfig,
                    String frameNamePackage, String frameNameOrigin){
        this.dataFrame = generateFrame("***3*", getIP(),idConfig, idCodeEvent, ip, frameTypeSku, frameNumLot, frameNameVariety, frameCodeVariety,
                frameCodeOrigin, frameTypeConfig, frameNamePackage, frameNameOrigin);
    }

    public void setVarietyAndOriginDataFrame(String frameNameVariety, String frameCodeVariety, String frameCodeOrigin, String frameNameOrigin){
        this.dataFrame = generateFrame("***13*", getIP(), ip, frameNameVariety, frameCodeVariety, frameCodeOrigin, frameNameOrigin);
    }

    public void setShiftsOpen(String idShifts, String idCodeEvent, String condition){
        // The trailing empty string still produces a field, so the frame ends with an empty "<>"
        // before the closing marker.
        this.dataFrame = generateFrame("***5*", getIP(), idShifts, idCodeEvent, ip, condition, "");
    }

    public void setOperator(String idCodeEvent, String idOperator, String nameOperator){
        this.dataFrame = generateFrame("***4*", getIP(), idOperator, idCodeEvent, ip, nameOperator);
    }

    /**
     * Each value is wrapped in angle brackets, and null becomes an empty field. For example, start
     * code "***5*" with the values "a" and null gives "***5*<a><>***".
     */
    private String generateFrame(String initCode, String ...msg){
        StringBuilder frame =  new StringBuilder(initCode);
        for(String strMsg: msg){
            frame.append("<");
            frame.append((strMsg == null) ? "" : strMsg);
            frame.append(">");
        }
        frame.append("***");
        return frame.toString();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDataFrame() {
        return dataFrame;
    }

    public void setDataFrame(String dataFrame) {
        this.dataFrame = dataFrame;
    }

    /**
     * Walks all interfaces and overwrites the result at each match, so it returns the last
     * non-loopback IPv4 address found. It returns an empty string if there is none or if
     * enumeration fails.
     */
    private static String getIP() {
        String returnedIp = "";
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                ArrayList<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) {
                            returnedIp = addr.getHostAddress().toUpperCase(new Locale("es", "PE"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return  returnedIp;
    }
}
