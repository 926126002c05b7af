/*
 * Extends the Connect SDK DLNA service with a media launch that sends its own DIDL-Lite metadata.
 * playMedia normalizes the MIME type and builds metadata through getMetadata. It then sends
 * SetAVTransportURI, or SetNextAVTransportURI when looping, and on success its callback sends Play
 * and reports a media launch session to the listener. getMetadata writes one item per non-null
 * MediaInfo and serializes the DOM with customXmlToString. customEncodeURL percent-encodes plain
 * URLs for both the command and the metadata. Failures at each stage are reported to the listener
 * through Util.postError.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.upnp.DLNAHttpServer;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomDLNAService extends DLNAService {
    public CustomDLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public CustomDLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig, Context appContext, DLNAHttpServer httpServer) {
        super(serviceDescription, serviceConfig, appContext, httpServer);
    }

    /**
     * Splits mimeType on "/". For example, "audio/mp3" gives type audio and subtype mp3, which is
     * rewritten so the sent type is audio/mpeg. A value without both parts, such as "video", fails
     * with error code 0 before any command is sent, and a null mimeType throws on split. url fills
     * only the command's URI field; the metadata's res entries come from mediaInfos.
     */
    public void playMedia(final String url, String mimeType, final List<MediaInfo> mediaInfos, final boolean shouldLoop, final MediaPlayer.LaunchListener listener) {
        String[] mimeInfo = mimeType.split("/");
        final String type = mimeInfo.length > 0 ? mimeInfo[0] : null;
        final String subType = mimeInfo.length > 1 ? mimeInfo[1] : null;

        if (type != null && type.length() != 0 && subType != null && subType.length() != 0) {
            String mimeTypeCopy = type;
            String subTypeCopy = subType;
            if ("mp3".equals(subType)) {
                subTypeCopy = "mpeg";
            }

            mimeTypeCopy = String.format("%s/%s", new Object[]{mimeTypeCopy, subTypeCopy});
            // Runs once the transport URI is accepted. It builds and sends a Play action with
            // Speed 1, then wraps this service in a Media-type LaunchSession for the listener.
            ResponseListener callback = new ResponseListener<Object>() {
                public void onError(ServiceCommandError error) {
                    Util.postError(listener, error);
                }

                public void onSuccess(Object object) {
                    Map<String, String> params = new HashMap();
                    params.put("Speed", "1");
                    String playMessage = CustomDLNAService.this.getMessageXml("urn:schemas-upnp-org:service:AVTransport:1", "Play", "0", params);
                    ResponseListener playCb = new ResponseListener<Object>() {
                        public void onSuccess(Object object) {
                            LaunchSession launchSession = new LaunchSession();
                            launchSession.setService(CustomDLNAService.this);
                            launchSession.setSessionType(LaunchSession.LaunchSessionType.Media);
                            Util.postSuccess(listener, new MediaPlayer.MediaLaunchObject(launchSession, CustomDLNAService.this, CustomDLNAService.this));
                        }

                        public void onError(ServiceCommandError error) {
                            Util.postError(listener, error);
                        }
                    };
                    ServiceCommand playCommand = new ServiceCommand(CustomDLNAService.this, "Play", playMessage, playCb);
                    playCommand.send();
                }
            };
            // shouldLoop switches both the action and the two parameter names to the Next variants
            // of the AVTransport call.
            String commandName = "SetAVTransportURI";
            if (shouldLoop) {
                commandName = "SetNextAVTransportURI";
            }

            String metaData = getMetadata(mimeTypeCopy, mediaInfos);
            // getMetadata returns null on any exception, which is reported as error 500, and no
            // command is sent.
            if (metaData == null) {
                Util.postError(listener, ServiceCommandError.getError(500));
            } else {
                // LinkedHashMap keeps insertion order, so the URI field comes before the metadata
                // field.
                Map<String, String> params = new LinkedHashMap();

                try {
                    String urlField = "CurrentURI";
                    if (shouldLoop) {
                        urlField = "NextURI";
                    }

                    params.put(urlField, customEncodeURL(url));
                    String metaDataField = "CurrentURIMetaData";
                    if (shouldLoop) {
                        metaDataField = "NextURIMetaData";
                    }

                    params.put(metaDataField, metaData);
                } catch (Exception e) {
                    Util.postError(listener, ServiceCommandError.getError(500));
                    return;
                }

                String message = this.getMessageXml("urn:schemas-upnp-org:service:AVTransport:1", commandName, "0", params);
                ServiceCommand command = new ServiceCommand(this, commandName, message, callback);
                command.send();
            }
        } else {
            Util.postError(listener, new ServiceCommandError(0, "You must provide a valid mimeType (audio/*,  video/*, etc)", (Object)null));
        }

    }

    /**
     * The upnp:class is picked from the MIME prefix (image, video or audio), and any other type
     * gives an empty class. An empty list yields a DIDL-Lite root with no items. A null list
     * throws inside the try, so the method returns null.
     */
    protected String getMetadata(String mimeType, List<MediaInfo> mediaInfos) {
        try {
            String itemType = "";
            if (mimeType.startsWith("image")) {
                itemType = "object.item.imageItem";
            } else if (mimeType.startsWith("video")) {
                itemType = "object.item.videoItem";
            } else if (mimeType.startsWith("audio")) {
                itemType = "object.item.audioItem";
            }

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();
            Element rootElement = doc.createElement("DIDL-Lite");

            Iterator<MediaInfo> iterator = mediaInfos.iterator();
            String iconUrl = null;
            while (iterator.hasNext()) {
                MediaInfo mediaInfo = iterator.next();
                if (mediaInfo != null) {
                    String url = mediaInfo.getUrl();
                    mediaInfo.getMimeType();
                    String title = mediaInfo.getTitle();
                    String description = mediaInfo.getDescription();
                    // Until an item with images is seen, iconUrl is null, and customEncodeURL
                    // turns it into an empty albumArtURI.
                    if (mediaInfo.getImages() != null && mediaInfo.getImages().size() > 0) {
                        iconUrl = mediaInfo.getImages().get(0).getUrl();
                    }

                    Element item = doc.createElement("item");
                    Element itemTitle = doc.createElement("dc:title");
                    Element itemDescription = doc.createElement("dc:description");
                    Element itemResource = doc.createElement("res");
                    Element itemIcon = doc.createElement("upnp:albumArtURI");
                    Element itemTypeElement = doc.createElement("upnp:class");
                    rootElement.appendChild(item);
                    item.appendChild(itemTitle);
                    item.appendChild(itemDescription);
                    item.appendChild(itemResource);
                    item.appendChild(itemIcon);
                    item.appendChild(itemTypeElement);
                    // Declares the default DIDL-Lite namespace and the upnp and dc prefixes on the
                    // root so that the prefixed element names come out with their namespaces.
                    // Repeating this for each item only sets the same values again.
                    rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
                    rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
                    rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
                    itemTitle.setTextContent(title);
                    itemDescription.setTextContent(description);
                    itemResource.setTextContent(customEncodeURL(url));
                    itemIcon.setTextContent(customEncodeURL(iconUrl));
                    itemTypeElement.setTextContent(itemType);
                    item.setAttribute("id", "1000");
                    item.setAttribute("parentID", "0");
                    item.setAttribute("restricted", "0");
                    // protocolInfo is built from the method's mimeType argument, not from each
                    // item's own type. For example, an audio/mpeg call gives every item the prefix
                    // http-get:*:audio/mpeg:.
                    itemResource.setAttribute("protocolInfo", "http-get:*:" + mimeType + ":" + "DLNA.ORG_OP=01");
                }
            }

            doc.appendChild(rootElement);
            String xmlStr = customXmlToString(doc, false);
            return xmlStr;
        } catch (Exception e) {
            return null;
        }
    }

    protected String customEncodeURL(String url) throws UnsupportedEncodingException, MalformedURLException, URISyntaxException {
        if (url != null && !url.isEmpty()) {
            // Only encode URLs that are not already percent-encoded
            if (URLDecoder.decode(url, "UTF-8").equals(url)) {
                URL urlobj = new URL(url);
                URI uri = new URI(urlobj.getProtocol(), urlobj.getUserInfo(), urlobj.getHost(), urlobj.getPort(), urlobj.getPath(), urlobj.getQuery(), urlobj.getRef());
                return uri.toASCIIString();
            } else {
                return url;
            }
        } else {
            return "";
        }
    }

    /**
     * Serializes the node into a string with a default Transformer. getMetadata passes false, so
     * omit-xml-declaration is set to yes and the metadata string begins directly with the
     * DIDL-Lite element.
     */
    protected String customXmlToString(Node node, boolean omitXmlDecl) throws TransformerException {
        DOMSource domSource = new DOMSource(node);
        StringWriter sw = new StringWriter();
        StreamResult sr = new StreamResult(sw);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        if (!omitXmlDecl) {
            transformer.setOutputProperty("omit-xml-declaration", "yes");
        }

        transformer.transform(domSource, sr);
        return sw.toString();
    }
}
