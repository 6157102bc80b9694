/*
 * Lists, checks out, checks in and deletes script items through an Axis2 web service stub,
 * converting between the service's flat ScriptItem records and the IDE's node tree. A ScriptItem
 * is an id, a type tag, name/value fields and child items; the tree runs organization, package,
 * version, script type group, script. The organization list is loaded once and cached under a
 * lock, and the lookup methods and getTreeModel read that cache until refresh reloads it. The list
 * and check-out calls are asynchronous, but the caller blocks until a callback stores the reply
 * and wakes it through this object's monitor. Every request carries the same credential and client
 * fields, and every reply status goes through throwIfWSError.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.OrganizationNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersionNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Root;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.RootNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Script;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackage;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackageNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptTypeNode;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.foundation.ui.ProgressCallback;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.apex.toolkit.scriptide.util.StandardMessages;
import com.mitebex.foundation.utility.Validator;
import com.mitebex.foundation.httpclient.ssl.EasySSLProtocolSocketFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.apache.axis2.AxisFault;
import org.apache.commons.httpclient.protocol.Protocol;

public class ScriptService {

    /**
     * Guards cachedOrganizations. It is reentrant, so getCachedOrganizations can call refresh
     * while already holding it.
     */
    private final Lock cacheLock;
    private final AlarmPointWebServiceStub ws;
    private final WebserviceConnectionInfo connectionInfo;
    /**
     * Null until the first load. refresh replaces it as a whole, and an interrupted load leaves an
     * empty list.
     */
    private List<Organization> cachedOrganizations;

    /**
     * One stub is built per instance and bound to the connection URL. An AxisFault from building
     * it becomes an unchecked RuntimeException whose message includes that URL.
     */
    ScriptService(WebserviceConnectionInfo connection_info) {
        this.cacheLock = new ReentrantLock();
        this.connectionInfo = connection_info;
        try {
            this.ws = new AlarmPointWebServiceStub(connection_info.getURL());
            this.ws._getServiceClient().getOptions().setTimeOutInMilliSeconds(0L);
            this.ws._getServiceClient().getOptions().setProperty(strings[3], Boolean.FALSE);
        } catch (AxisFault ex) {
            throw new RuntimeException(strings[4] + connection_info.getURL(), ex);
        }
    }

    /**
     * Loads the cache lazily. The first caller runs refresh while holding the lock, so concurrent
     * callers wait for that load rather than starting a second request.
     */
    private List<Organization> getCachedOrganizations() {
        try {
            cacheLock.lock();
            if (cachedOrganizations == null) {
                refresh();
            }
            return cachedOrganizations;
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Holds the lock for the whole request, so readers never see a half-built list. Transport
     * errors come back through the error callback as a synthetic reply carrying the exception
     * message. Both real and synthetic replies then go through throwIfWSError. A RemoteException
     * from starting the call is rethrown unchecked.
     */
    public void refresh() {
        try {
            cacheLock.lock();
            // Null means no reply yet. Exactly one of the two callbacks fills it, and that ends
            // the wait loop below.
            final AtomicReference<Object> respRef = new AtomicReference<>();
            AlarmPointWebServiceCallbackHandler callback = new AlarmPointWebServiceCallbackHandler() {

                @Override
                public void receiveResultListScriptItems(AlarmPointWebServiceStub.ListScriptItemsResponse lsir) {
                    respRef.set(lsir);
                    handlerNotify();
                }

                @Override
                public void receiveErrorListScriptItems(Exception e) {
                    // Wraps the exception message as a reply status, so the waiting thread wakes
                    // and handles the failure through the same status check as a real reply.
                    AlarmPointWebServiceStub.ListScriptItemsResponse response = new AlarmPointWebServiceStub.ListScriptItemsResponse();
                    AlarmPointWebServiceStub.ListScriptItemReturn lsir = new AlarmPointWebServiceStub.ListScriptItemReturn();
                    lsir.setStatus(e.getLocalizedMessage());
                    response.set_return(lsir);
                    respRef.set(response);
                    handlerNotify();
                }
            };
            AlarmPointWebServiceStub.ListScriptItems lsi = new AlarmPointWebServiceStub.ListScriptItems();
            lsi.setUser(connectionInfo.getUser());
            lsi.setPassword(connectionInfo.getPassword());
            lsi.setCompanyName(connectionInfo.getCompany());
            lsi.setClientIP(getIp());
            lsi.setClientOSUser(System.getProperty(strings[1]));
            lsi.setClientTimestamp(getFormattedDate());
            // Returns at once; the reply arrives later on a callback thread.
            ws.startListScriptItems(lsi, callback);
            // The reference is checked again after every wake-up or 5-second timeout. A notify
            // that fires before this thread starts waiting therefore delays it by at most 5
            // seconds instead of blocking it.
            while (respRef.get() == null) {
                try {
                    // wait needs this object's monitor. handlerNotify locks the same ScriptService
                    // instance, because the anonymous callback calls the outer method.
                    synchronized (this) {
                        wait(5000);
                    }
                } catch (InterruptedException e) {
                    // The cache is left as an empty list rather than null. getCachedOrganizations
                    // therefore does not reload it until refresh is called again.
                    cachedOrganizations = Collections.emptyList();
                    return;
                }
            }

            // Both callbacks store a ListScriptItemsResponse, so this cast holds for either path.
            AlarmPointWebServiceStub.ListScriptItemReturn lsir = ((AlarmPointWebServiceStub.ListScriptItemsResponse) respRef.get()).get_return();
            // The status is checked before the field is assigned. A failing status throws and
            // leaves the previous cache in place.
            throwIfWSError(lsir.getStatus());
            AlarmPointWebServiceStub.ScriptItem[] organizations = lsir.getOrganizations();
            this.cachedOrganizations = new ArrayList<>(organizations.length);
            for (AlarmPointWebServiceStub.ScriptItem o : organizations) {
                this.cachedOrganizations.add(convertToOrganization(o));
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Runs on callback threads. notifyAll wakes every thread waiting on this instance, including
     * waiters from other calls; each one checks its own reference and waits again if that is still
     * empty.
     */
    private void handlerNotify() {
        // wakes the threads waiting for an asynchronous webservice response
        try {
            synchronized (this) {
                notifyAll();
            }
        } catch (java.lang.IllegalMonitorStateException ignored) { }
    }

    /**
     * Fetches one item by id and type tag. The reply is wrapped in a new RootNode, and the cache
     * and lock are left alone. A node of any class other than the four tested below is sent with
     * no type set. An interrupted wait returns an empty root instead of throwing.
     */
    public Root checkoutBranch(Node node) {
        Validator.nonnull(node);
        try {
            AlarmPointWebServiceStub.CheckOutScriptItem checkOutItem = new AlarmPointWebServiceStub.CheckOutScriptItem();
            checkOutItem.setUser(connectionInfo.getUser());
            checkOutItem.setPassword(connectionInfo.getPassword());
            checkOutItem.setCompanyName(connectionInfo.getCompany());
            checkOutItem.setClientIP(getIp());
            checkOutItem.setClientOSUser(System.getProperty(strings[1]));
            checkOutItem.setClientTimestamp(getFormattedDate());
            AlarmPointWebServiceStub.ScriptItem scriptItem = new AlarmPointWebServiceStub.ScriptItem();
            scriptItem.setId(node.getId().toString());
            // This node-class-to-tag mapping is the same one convertToItem writes.
            if (node instanceof OrganizationNode) {
                scriptItem.setType(strings[10]);
            } else if (node instanceof ScriptPackageNode) {
                scriptItem.setType(strings[9]);
            } else if (node instanceof PackageVersionNode) {
                scriptItem.setType(strings[7]);
            } else if (node instanceof ScriptNode) {
                scriptItem.setType(strings[11]);
            }
            checkOutItem.setKey(scriptItem);
            final AtomicReference<Object> respRef = new AtomicReference<>();
            AlarmPointWebServiceCallbackHandler callback = new AlarmPointWebServiceCallbackHandler() {

                @Override
                public void receiveResultCheckOutScriptItem(AlarmPointWebServiceStub.CheckOutScriptItemResponse lsir) {
                    respRef.set(lsir);
                    handlerNotify();
                }

                @Override
                public void receiveErrorCheckOutScriptItem(Exception e) {
                    AlarmPointWebServiceStub.CheckOutScriptItemResponse response = new AlarmPointWebServiceStub.CheckOutScriptItemResponse();
                    AlarmPointWebServiceStub.CheckoutScriptReturn csr = new AlarmPointWebServiceStub.CheckoutScriptReturn();
                    csr.setStatus(e.getLocalizedMessage());
                    response.set_return(csr);
                    respRef.set(response);
                    handlerNotify();
                }
            };
            ws.startCheckOutScriptItem(checkOutItem, callback);
            // Same wait protocol as in refresh: it waits on this instance's monitor in 5-second
            // slices until a callback fills the reference.
            while (respRef.get() == null) {
                try {
                    synchronized (this) {
                        wait(5000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt gives the caller an empty root rather than an exception.
                    return new RootNode(Localization.getLabel(strings[12]));
                }
            }
            AlarmPointWebServiceStub.CheckOutScriptItemResponse response = ((AlarmPointWebServiceStub.CheckOutScriptItemResponse) respRef.get());
            throwIfWSError(response.get_return().getStatus());
            AlarmPointWebServiceStub.ScriptItem item = response.get_return().getItem();
            RootNode root = new RootNode(Localization.getLabel(strings[12]));
            // The returned item is always converted as an organization, whatever node type was
            // requested.
            root.add(convertToOrganization(item));
            return root;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Retrieve a new tree model.  This method may return null if the load is cancelled.
     * 
     * @param monitor a progress monitor instance that must
     *                be updated when the load phase progresses
     * @return a new tree model or null if the load was cancelled.
     */
    public TreeModel getTreeModel(ProgressCallback monitor) {
        // The root label is the same localized key that checkoutBranch uses.
        RootNode root = new RootNode(Localization.getLabel(strings[12]));
        buildSubtree(root, monitor);
        // Cancellation is checked after the build, so a cancel during the loop yields null rather
        // than a partial model.
        if (monitor.isCanceled()) {
            return null;
        } else {
            return new DefaultTreeModel(root);
        }
    }

    /**
     * Reads the cached list, which may first trigger a blocking load, and stops at the first
     * organization seen after cancellation.
     */
    private void buildSubtree(RootNode root, ProgressCallback monitor) {
        monitor.setNote(StandardMessages.newInstance(strings[13]));
        for (Organization organization : getOrganizations()) {
            if (monitor.isCanceled()) {
                break;
            }
            // The cast holds for lists built by refresh, which fills them only with
            // convertToOrganization results.
            OrganizationNode orgNode = (OrganizationNode) organization;
            if (orgNode.getDepth() > 0) {
                root.append(orgNode);
            }
        }
    }

    public List<Organization> getOrganizations() {
        return getCachedOrganizations();
    }

    /**
     * Linear search that returns the first field with a matching name, or null when none matches.
     * The item must have a non-null fields array.
     */
    private String findField(AlarmPointWebServiceStub.ScriptItem item, String name) {
        for (AlarmPointWebServiceStub.NameValuePair nvp : item.getFields()) {
            if (nvp.getName().equals(name)) {
                return nvp.getValue();
            }
        }
        return null;
    }

    /**
     * The id must parse as an int. Organizations may arrive without children, so a null child
     * array gives an empty organization.
     */
    private OrganizationNode convertToOrganization(AlarmPointWebServiceStub.ScriptItem item) {
        OrganizationNode result = new OrganizationNode(Integer.parseInt(item.getId()), findField(item, strings[8]));
        if (item.getChildren() != null) {
            for (AlarmPointWebServiceStub.ScriptItem child : item.getChildren()) {
                result.add(convertToPackage(child));
            }
        }
        return result;
    }

    /**
     * The type field goes through valueOf, so a missing or unknown name throws. Unlike
     * organizations, package items must carry a child array.
     */
    private ScriptPackageNode convertToPackage(AlarmPointWebServiceStub.ScriptItem item) {
        ScriptPackageNode result = new ScriptPackageNode(new Integer(item.getId()), findField(item, strings[8]), ScriptPackageType.valueOf(findField(item, strings[15])), findField(item, strings[18]));
        for (AlarmPointWebServiceStub.ScriptItem child : item.getChildren()) {
            result.add(convertToVersion(child));
        }
        return result;
    }

    /**
     * Groups the version's scripts by ScriptType. For each enum constant in declaration order, a
     * group node is built and kept only if a child matched. Example: children typed with the
     * second, first and second constants give a group for the first constant holding one script,
     * then a group for the second holding two. Children with no type field are dropped. The
     * revision field must parse as a Long.
     */
    private PackageVersionNode convertToVersion(AlarmPointWebServiceStub.ScriptItem item) {
        PackageVersionNode result = new PackageVersionNode(new Integer(item.getId()), findField(item, strings[7]), new Long(findField(item, strings[14])), ScriptPackageType.valueOf(findField(item, strings[15])), ScriptPackageVersionStatus.valueOf(findField(item, strings[17])), findField(item, strings[16]));

        for (ScriptType type : ScriptType.values()) {
            ScriptTypeNode typeNode = new ScriptTypeNode(type);
            boolean typeAdded = false;
            for (AlarmPointWebServiceStub.ScriptItem child : item.getChildren()) {
                String typeName = findField(child, strings[15]);
                // typeName is checked for null first, because valueOf throws on null.
                if (typeName != null && ScriptType.valueOf(typeName).equals(type)) {
                    typeNode.add(convertToScript(child));
                    typeAdded = true;
                }
            }
            if (typeAdded) {
                result.add(typeNode);
            }
        }
        return result;
    }

    /**
     * The content field is optional; when it is missing, the constructor without content is used.
     */
    private ScriptNode convertToScript(AlarmPointWebServiceStub.ScriptItem item) {
        final String content = findField(item, strings[19]);
        if (content == null) {
            return new ScriptNode(new Integer(item.getId()), findField(item, strings[8]), ScriptType.valueOf(findField(item, strings[15])), findField(item, strings[16]));
        } else {
            return new ScriptNode(new Integer(item.getId()), findField(item, strings[8]), ScriptType.valueOf(findField(item, strings[15])), findField(item, strings[16]), content);
        }
    }

    /**
     * Builds the reverse of the convertTo methods. It writes the type tag and the fields matching
     * the node's class, then recurses into the children.
     */
    private AlarmPointWebServiceStub.ScriptItem convertToItem(Node node) {
        AlarmPointWebServiceStub.ScriptItem item = new AlarmPointWebServiceStub.ScriptItem();
        if (node instanceof OrganizationNode) {
            item.setType(strings[10]);
            OrganizationNode organizationNode = (OrganizationNode) node;
            AlarmPointWebServiceStub.NameValuePair name = new AlarmPointWebServiceStub.NameValuePair();
            name.setName(strings[8]);
            name.setValue(organizationNode.getName());
            item.setFields(new AlarmPointWebServiceStub.NameValuePair[]{name});
        } else if (node instanceof ScriptPackageNode) {
            item.setType(strings[9]);
            ScriptPackageNode packageNode = (ScriptPackageNode) node;
            AlarmPointWebServiceStub.NameValuePair name = new AlarmPointWebServiceStub.NameValuePair();
            name.setName(strings[8]);
            name.setValue(packageNode.getName());
            AlarmPointWebServiceStub.NameValuePair type = new AlarmPointWebServiceStub.NameValuePair();
            type.setName(strings[15]);
            type.setValue(packageNode.getType().name());
            AlarmPointWebServiceStub.NameValuePair description = new AlarmPointWebServiceStub.NameValuePair();
            description.setName(strings[18]);
            description.setValue(packageNode.getDescription());
            item.setFields(new AlarmPointWebServiceStub.NameValuePair[]{name, type, description});
        } else if (node instanceof PackageVersionNode) {
            item.setType(strings[7]);
            PackageVersionNode versionNode = (PackageVersionNode) node;
            AlarmPointWebServiceStub.NameValuePair version = new AlarmPointWebServiceStub.NameValuePair();
            version.setName(strings[7]);
            version.setValue(versionNode.getVersion());
            AlarmPointWebServiceStub.NameValuePair revision = new AlarmPointWebServiceStub.NameValuePair();
            revision.setName(strings[14]);
            revision.setValue(versionNode.getRevision().toString());
            AlarmPointWebServiceStub.NameValuePair type = new AlarmPointWebServiceStub.NameValuePair();
            type.setName(strings[15]);
            type.setValue(versionNode.getType().name());
            AlarmPointWebServiceStub.NameValuePair status = new AlarmPointWebServiceStub.NameValuePair();
            status.setName(strings[17]);
            status.setValue(versionNode.getStatus().name());
            item.setFields(new AlarmPointWebServiceStub.NameValuePair[]{version, revision, type, status});
        } else if (node instanceof ScriptNode) {
            item.setType(strings[11]);
            // The Script interface supplies the getters used for the four fields.
            Script scriptNode = (Script) node;
            AlarmPointWebServiceStub.NameValuePair name = new AlarmPointWebServiceStub.NameValuePair();
            name.setName(strings[8]);
            name.setValue(scriptNode.getName());
            AlarmPointWebServiceStub.NameValuePair type = new AlarmPointWebServiceStub.NameValuePair();
            type.setName(strings[15]);
            type.setValue(scriptNode.getType().name());
            AlarmPointWebServiceStub.NameValuePair notes = new AlarmPointWebServiceStub.NameValuePair();
            notes.setName(strings[16]);
            notes.setValue(scriptNode.getNotes());
            AlarmPointWebServiceStub.NameValuePair content = new AlarmPointWebServiceStub.NameValuePair();
            content.setName(strings[19]);
            content.setValue(scriptNode.getContent());
            item.setFields(new AlarmPointWebServiceStub.NameValuePair[]{name, type, notes, content});
        }

        // A children array is always set, even when it is empty, for leaf scripts as well.
        List<AlarmPointWebServiceStub.ScriptItem> children = new ArrayList<>();

        Enumeration<?> enumeration = node.children();
        while (enumeration.hasMoreElements()) {
            Node childNode = (Node) enumeration.nextElement();

            // script type nodes only group the scripts; their children are sent directly
            if (childNode instanceof ScriptTypeNode) {
                Enumeration<?> grandchildren = childNode.children();
                while (grandchildren.hasMoreElements()) {
                    children.add(convertToItem((Node) grandchildren.nextElement()));
                }
            } else {
                children.add(convertToItem(childNode));
            }
        }

        // Children keep the tree's enumeration order. Scripts from every type group end up side by
        // side under their version.
        item.setChildren(children.toArray(new AlarmPointWebServiceStub.ScriptItem[children.size()]));

        return item;
    }

    /**
     * Linear search by id over the cache; it may trigger the first load. Returns null when the id
     * is not found.
     */
    public Organization getOrganization(Integer id) {
        for (Organization organization : getCachedOrganizations()) {
            if (organization.getId().equals(id)) {
                return organization;
            }
        }
        return null;
    }

    /**
     * organizationId must name a cached organization, because the result of getOrganization is
     * used without a null check. Returns the first package with an equal name.
     */
    public ScriptPackage getScriptPackage(Integer organizationId, String packageName) {
        Organization organization = getOrganization(organizationId);
        for (Enumeration<?> packages = organization.children(); packages.hasMoreElements();) {
            ScriptPackage scriptPackage = (ScriptPackage) packages.nextElement();
            if (scriptPackage.getName().equals(packageName)) {
                return scriptPackage;
            }
        }
        return null;
    }

    /**
     * Matches the package by id across every organization, so a different node object with the
     * same id also counts. Returns true when any of its versions has an equal version string.
     */
    public boolean isPackageVersion(ScriptPackage pkg, String version) {
        for (Organization organization : getCachedOrganizations()) {
            for (Enumeration<?> packages = organization.children(); packages.hasMoreElements(); ) {
                ScriptPackage scriptPackage = (ScriptPackage) packages.nextElement();
                if (scriptPackage.getId().equals(pkg.getId())) {
                    for (Enumeration<?> versions = scriptPackage.children(); versions.hasMoreElements();) {
                        PackageVersion version_node = (PackageVersion) versions.nextElement();
                        if (version_node.getVersion().equals(version)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Static initializers run in textual order, so this table must stay above the static block
     * that reads it.
     */
    private static final String[] strings = decode(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});

    static {
        // support self-signed SSL certs
        Protocol.registerProtocol(strings[24], new Protocol(strings[24], new EasySSLProtocolSocketFactory(), 443));
    }

    /**
     * XORs each character with a mask picked by its position modulo 5. Example: index 7 gives 7 %
     * 5 = 2, so mask 117 is used. Applying the same masks twice restores the input, and an empty
     * entry stays empty.
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            // Interning makes equal decoded values share one String instance.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * The key carries only the id and the version type tag; the result is whatever deleteItem
     * returns.
     */
    public boolean deleteScriptVersion(PackageVersion version) {
        AlarmPointWebServiceStub.ScriptItem key = new AlarmPointWebServiceStub.ScriptItem();
        key.setId(version.getId().toString());
        key.setType(strings[7]);
        return deleteItem(key);
    }

    /**
     * Same as deleteScriptVersion, but with the package type tag.
     */
    public boolean deleteArchived(ScriptPackage pkg) {
        AlarmPointWebServiceStub.ScriptItem key = new AlarmPointWebServiceStub.ScriptItem();
        key.setId(pkg.getId().toString());
        key.setType(strings[9]);
        return deleteItem(key);
    }

    /**
     * Unlike list and check-out, this call is synchronous. After the status check it returns the
     * reply's in-use flag.
     */
    private boolean deleteItem(AlarmPointWebServiceStub.ScriptItem key) {
        try {
            AlarmPointWebServiceStub.DeleteScriptItem delete_key = new AlarmPointWebServiceStub.DeleteScriptItem();
            delete_key.setUser(connectionInfo.getUser());
            delete_key.setPassword(connectionInfo.getPassword());
            delete_key.setCompanyName(connectionInfo.getCompany());
            delete_key.setKey(key);
            delete_key.setClientIP(getIp());
            delete_key.setClientOSUser(System.getProperty(strings[1]));
            delete_key.setClientTimestamp(getFormattedDate());
            AlarmPointWebServiceStub.DeleteScriptPackageReturn dspr = ws.DeleteScriptItem(delete_key).get_return();
            throwIfWSError(dspr.getStatus());
            return dspr.getInUse();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The root must hold exactly one organization; none or more than one throws
     * IllegalArgumentException before anything is sent. That whole subtree is sent in one
     * synchronous call. Each returned revision update is then matched to a local version node, and
     * unmatched updates are dropped. A null update array gives an empty list.
     */
    public List<RevisionUpdate> checkInBranch(Root root) {
        try {
            AlarmPointWebServiceStub.CheckInScriptItem cisi = new AlarmPointWebServiceStub.CheckInScriptItem();
            cisi.setUser(connectionInfo.getUser());
            cisi.setPassword(connectionInfo.getPassword());
            cisi.setCompanyName(connectionInfo.getCompany());
            cisi.setClientIP(getIp());
            cisi.setClientOSUser(System.getProperty(strings[1]));
            cisi.setClientTimestamp(getFormattedDate());
            Enumeration<?> enumeration = root.children();
            if (! enumeration.hasMoreElements()) {
                throw StandardExceptions.newInstance(IllegalArgumentException.class, strings[2]);
            }
            // The single child is assumed to be an OrganizationNode.
            OrganizationNode orgNode = (OrganizationNode) enumeration.nextElement();
            if (enumeration.hasMoreElements()) {
                throw StandardExceptions.newInstance(IllegalArgumentException.class, strings[0]);
            }
            cisi.setItem(convertToItem(orgNode));
            AlarmPointWebServiceStub.CheckInScriptItemResponse response = ws.CheckInScriptItem(cisi);
            throwIfWSError(response.get_return().getStatus());
            AlarmPointWebServiceStub.RevisionUpdate[] updateArray = response.get_return().getRevisionUpdates();
            if (updateArray == null) {
                return Collections.emptyList();
            } else {
                List<RevisionUpdate> updateList = new ArrayList<>();
                for (AlarmPointWebServiceStub.RevisionUpdate update : updateArray) {
                    PackageVersion pkg_node = findVersion(root, update);
                    if (pkg_node != null) {
                        Long oldRevision = update.getOldRevision();
                        Long newRevision = update.getNewRevision();
                        updateList.add(new RevisionUpdate(pkg_node, oldRevision, newRevision));
                    }
                }
                return updateList;
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    private String getFormattedDate() {
        // A new formatter is created per call because SimpleDateFormat instances are not
        // thread-safe. The pattern and time zone come from the string table.
        SimpleDateFormat df = new SimpleDateFormat();
        df.setLenient(false);
        df.applyPattern(strings[6]);
        df.setTimeZone(TimeZone.getTimeZone(strings[5]));
        return df.format(new Date());
    }

    /**
     * Starts from the local host address. If that is a loopback address, it walks the network
     * interfaces, keeping each interface's last address. It stops once the kept address is not a
     * loopback address, though it can still end on one if every interface is loopback. Returns
     * null if the host or the interfaces cannot be read.
     */
    private String getIp() {
        try {
            InetAddress addr = InetAddress.getLocalHost();

            // Get IP Address
            if (addr.isLoopbackAddress()) {
                Enumeration<NetworkInterface> nienum = NetworkInterface.getNetworkInterfaces();
                while (nienum.hasMoreElements() && addr.isLoopbackAddress()) {
                    NetworkInterface ni = nienum.nextElement();
                    Enumeration<InetAddress> addresses = ni.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        addr = addresses.nextElement();
                    }
                }
            }
            // Format the address bytes as unsigned dotted values
            byte[] ipAddr = addr.getAddress();
            if (ipAddr == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte anIpAddr : ipAddr) {
                if (sb.length() != 0) {
                    sb.append('.');
                }
                // Java bytes are signed, so negative values are shifted into 0 to 255. Example:
                // byte -64 becomes -64 + 256 = 192.
                sb.append(anIpAddr >= 0 ? anIpAddr : anIpAddr + 256);
            }
            return sb.toString();
        } catch (final UnknownHostException e) {
            return null;
        } catch (final SocketException e) {
            return null;
        }
    }

    /**
     * Looks only at the root's first organization, which checkInBranch ensured is the only one.
     * The assert runs only when assertions are enabled.
     */
    private PackageVersion findVersion(Root root, AlarmPointWebServiceStub.RevisionUpdate update) {
        Enumeration<?> organizations = root.children(); 
        assert (organizations != null) && organizations.hasMoreElements();
        Organization org = (Organization) organizations.nextElement();
        if (org.getName().equals(update.getOrganizationName())) {
            for (Enumeration<?> packages = org.children(); packages.hasMoreElements();) {
                ScriptPackage pkg_node = (ScriptPackage) packages.nextElement();
                if (pkg_node.getName().equals(update.getPackageName())) {
                    for (Enumeration<?> versions = pkg_node.children(); versions.hasMoreElements();) {
                        PackageVersion version_node = (PackageVersion) versions.nextElement();
                        long oldRevision = update.getOldRevision();
                        // An old revision of 0 matches the first version under the named package.
                        // Any other value must equal the node's revision: an update with old
                        // revision 5 matches the version whose revision is 5.
                        if ((oldRevision == 0) || (oldRevision == version_node.getRevision().longValue())) {
                            return version_node;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * status must be non-null. The success value returns quietly, and two specific values map to
     * authentication and permission exceptions. Any other status, including a transport error
     * message from a callback, becomes a WebserviceException that carries the status text.
     */
    private void throwIfWSError(String status) {
        if (status.equals(strings[23])) {
            throw new AuthenticationException();
        } else if (status.equals(strings[21])) {
            throw new PermissionException();
        } else if (! status.equals(strings[22])) {
            throw StandardExceptions.newInstance(WebserviceException.class, strings[20], status);
        }
    }

}
