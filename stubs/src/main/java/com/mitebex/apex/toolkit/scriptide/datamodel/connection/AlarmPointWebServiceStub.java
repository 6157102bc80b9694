/*
 * Stand-in for the generated client of the server's script web service and for that service itself,
 * which are not in the tree. It answers the four calls that ScriptService makes (ListScriptItems,
 * CheckOutScriptItem, CheckInScriptItem, DeleteScriptItem) from a script repository that it keeps in
 * memory for each service URL, for the life of the program.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;

public class AlarmPointWebServiceStub {

    private static final Map<String, Repository> repositories = new HashMap<>();

    private final Repository repository;
    private final ServiceClient serviceClient = new ServiceClient();

    /**
     * Never contacts the URL and never throws AxisFault. The URL only picks a repository in a
     * static map, so stubs built for the same URL share scripts for the life of the program,
     * whereas a generated Axis2 client sends each call to the service at that address.
     */
    public AlarmPointWebServiceStub(String url) throws AxisFault {
        synchronized (repositories) {
            repository = repositories.computeIfAbsent(url, u -> new Repository());
        }
    }

    /**
     * Returns this file's own ServiceClient, which holds only an Options object. A generated Axis2
     * client returns org.apache.axis2.client.ServiceClient instead, and here options set on it
     * have no effect.
     */
    public ServiceClient _getServiceClient() {
        return serviceClient;
    }

    /**
     * Ignores the request's user, password and client fields, and runs each call on a new thread
     * that answers only through the callback.
     */
    public void startListScriptItems(final ListScriptItems request, final AlarmPointWebServiceCallbackHandler callback)
            throws RemoteException {
        new Thread(() -> {
            ListScriptItemsResponse response = new ListScriptItemsResponse();
            ListScriptItemReturn result = new ListScriptItemReturn();
            result.setOrganizations(repository.list());
            result.setStatus("");
            response.set_return(result);
            callback.receiveResultListScriptItems(response);
        }).start();
    }

    public void startCheckOutScriptItem(final CheckOutScriptItem request, final AlarmPointWebServiceCallbackHandler callback)
            throws RemoteException {
        new Thread(() -> {
            ScriptItem item = repository.checkOut(request.getKey().getId());
            if (item == null) {
                callback.receiveErrorCheckOutScriptItem(new RemoteException("no script item " + request.getKey().getId()));
                return;
            }
            CheckOutScriptItemResponse response = new CheckOutScriptItemResponse();
            CheckoutScriptReturn result = new CheckoutScriptReturn();
            result.setItem(item);
            result.setStatus("");
            response.set_return(result);
            callback.receiveResultCheckOutScriptItem(response);
        }).start();
    }

    /**
     * Answers from memory and never throws RemoteException, where a generated Axis2 client throws
     * it, as an AxisFault, when the call fails.
     */
    public CheckInScriptItemResponse CheckInScriptItem(CheckInScriptItem request) throws RemoteException {
        CheckInScriptReturn result = new CheckInScriptReturn();
        result.setRevisionUpdates(repository.checkIn(request.getItem()));
        result.setStatus("");
        CheckInScriptItemResponse response = new CheckInScriptItemResponse();
        response.set_return(result);
        return response;
    }

    public DeleteScriptItemResponse DeleteScriptItem(DeleteScriptItem request) throws RemoteException {
        DeleteScriptPackageReturn result = new DeleteScriptPackageReturn();
        result.setInUse(!repository.delete(request.getKey().getId()));
        result.setStatus("");
        DeleteScriptItemResponse response = new DeleteScriptItemResponse();
        response.set_return(result);
        return response;
    }

    /** The scripts of one service: organizations holding packages, versions and scripts. */
    private static class Repository {
        private final List<ScriptItem> organizations = new ArrayList<>();
        private final AtomicLong ids = new AtomicLong();

        synchronized ScriptItem[] list() {
            ScriptItem[] copies = new ScriptItem[organizations.size()];
            for (int i = 0; i < copies.length; i++) {
                copies[i] = organizations.get(i).copy();
            }
            return copies;
        }

        // the organization with the path down to the item, and the item's whole subtree
        synchronized ScriptItem checkOut(String id) {
            for (ScriptItem organization : organizations) {
                ScriptItem branch = branch(organization, id);
                if (branch != null) {
                    return branch;
                }
            }
            return null;
        }

        private ScriptItem branch(ScriptItem item, String id) {
            if (item.getId().equals(id)) {
                return item.copy();
            }
            for (ScriptItem child : item.getChildren()) {
                ScriptItem found = branch(child, id);
                if (found != null) {
                    ScriptItem path = item.copy();
                    path.setChildren(new ScriptItem[] { found });
                    return path;
                }
            }
            return null;
        }

        // stores the organization's packages and versions; each version checked in gets the next revision
        synchronized RevisionUpdate[] checkIn(ScriptItem organization) {
            ScriptItem storedOrganization = merge(organizations, organization);
            List<RevisionUpdate> updates = new ArrayList<>();
            for (ScriptItem pkg : organization.getChildren()) {
                ScriptItem storedPackage = merge(storedOrganization.children, pkg);
                for (ScriptItem version : pkg.getChildren()) {
                    ScriptItem old = find(storedPackage.children, version.firstValue());
                    long oldRevision = old == null ? 0 : old.revision;
                    long newRevision = 1;
                    for (ScriptItem v : storedPackage.children) {
                        newRevision = Math.max(newRevision, v.revision + 1);
                    }
                    if (old != null) {
                        storedPackage.children.remove(old);
                    }
                    ScriptItem stored = identify(version.copy());
                    stored.revision = newRevision;
                    storedPackage.children.add(stored);
                    RevisionUpdate update = new RevisionUpdate();
                    update.setOrganizationName(organization.firstValue());
                    update.setPackageName(pkg.firstValue());
                    update.setOldRevision(oldRevision);
                    update.setNewRevision(newRevision);
                    updates.add(update);
                }
            }
            return updates.toArray(new RevisionUpdate[updates.size()]);
        }

        private ScriptItem merge(List<ScriptItem> items, ScriptItem item) {
            ScriptItem stored = find(items, item.firstValue());
            if (stored == null) {
                stored = new ScriptItem();
                stored.setType(item.getType());
                stored.setFields(item.getFields());
                items.add(identify(stored));
            }
            return stored;
        }

        private ScriptItem find(List<ScriptItem> items, String firstValue) {
            for (ScriptItem item : items) {
                if (String.valueOf(item.firstValue()).equals(String.valueOf(firstValue))) {
                    return item;
                }
            }
            return null;
        }

        private ScriptItem identify(ScriptItem item) {
            item.setId(String.valueOf(ids.incrementAndGet()));
            for (ScriptItem child : item.children) {
                identify(child);
            }
            return item;
        }

        synchronized boolean delete(String id) {
            return delete(organizations, id);
        }

        private boolean delete(List<ScriptItem> items, String id) {
            for (ScriptItem item : items) {
                if (item.getId().equals(id)) {
                    items.remove(item);
                    return true;
                }
                if (delete(item.children, id)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Holds the options of the calls. */
    public static class ServiceClient {
        private final Options options = new Options();

        public Options getOptions() {
            return options;
        }
    }

    public static class NameValuePair {
        private String name;
        private String value;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    public static class ScriptItem {
        private String id;
        private String type;
        private NameValuePair[] fields = new NameValuePair[0];
        private List<ScriptItem> children = new ArrayList<>();
        private long revision;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public NameValuePair[] getFields() { return fields; }
        public void setFields(NameValuePair[] fields) { this.fields = fields; }
        public ScriptItem[] getChildren() { return children.toArray(new ScriptItem[children.size()]); }
        public void setChildren(ScriptItem[] children) { this.children = new ArrayList<>(Arrays.asList(children)); }

        private String firstValue() {
            return fields.length == 0 ? null : fields[0].getValue();
        }

        private ScriptItem copy() {
            ScriptItem copy = new ScriptItem();
            copy.id = id;
            copy.type = type;
            copy.fields = fields.clone();
            copy.revision = revision;
            for (ScriptItem child : children) {
                copy.children.add(child.copy());
            }
            return copy;
        }
    }

    public static class RevisionUpdate {
        private String organizationName;
        private String packageName;
        private long oldRevision;
        private long newRevision;

        public String getOrganizationName() { return organizationName; }
        public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }
        public String getPackageName() { return packageName; }
        public void setPackageName(String packageName) { this.packageName = packageName; }
        public long getOldRevision() { return oldRevision; }
        public void setOldRevision(long oldRevision) { this.oldRevision = oldRevision; }
        public long getNewRevision() { return newRevision; }
        public void setNewRevision(long newRevision) { this.newRevision = newRevision; }
    }

    /** The client's fields that every request carries. */
    public static class Request {
        private String user;
        private String password;
        private String companyName;
        private String clientIP;
        private String clientOSUser;
        private String clientTimestamp;

        public void setUser(String user) { this.user = user; }
        public void setPassword(String password) { this.password = password; }
        public void setCompanyName(String companyName) { this.companyName = companyName; }
        public void setClientIP(String clientIP) { this.clientIP = clientIP; }
        public void setClientOSUser(String clientOSUser) { this.clientOSUser = clientOSUser; }
        public void setClientTimestamp(String clientTimestamp) { this.clientTimestamp = clientTimestamp; }
    }

    public static class ListScriptItems extends Request {
    }

    public static class CheckOutScriptItem extends Request {
        private ScriptItem key;

        public ScriptItem getKey() { return key; }
        public void setKey(ScriptItem key) { this.key = key; }
    }

    public static class DeleteScriptItem extends CheckOutScriptItem {
    }

    public static class CheckInScriptItem extends Request {
        private ScriptItem item;

        public ScriptItem getItem() { return item; }
        public void setItem(ScriptItem item) { this.item = item; }
    }

    /** The status that every answer carries. */
    public static class Return {
        private String status;

        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
    }

    public static class ListScriptItemReturn extends Return {
        private ScriptItem[] organizations;

        public ScriptItem[] getOrganizations() { return organizations; }
        public void setOrganizations(ScriptItem[] organizations) { this.organizations = organizations; }
    }

    public static class CheckoutScriptReturn extends Return {
        private ScriptItem item;

        public ScriptItem getItem() { return item; }
        public void setItem(ScriptItem item) { this.item = item; }
    }

    public static class CheckInScriptReturn extends Return {
        private RevisionUpdate[] revisionUpdates;

        public RevisionUpdate[] getRevisionUpdates() { return revisionUpdates; }
        public void setRevisionUpdates(RevisionUpdate[] revisionUpdates) { this.revisionUpdates = revisionUpdates; }
    }

    public static class DeleteScriptPackageReturn extends Return {
        private boolean inUse;

        public boolean getInUse() { return inUse; }
        public void setInUse(boolean inUse) { this.inUse = inUse; }
    }

    public static class ListScriptItemsResponse {
        private ListScriptItemReturn result;

        public ListScriptItemReturn get_return() { return result; }
        public void set_return(ListScriptItemReturn result) { this.result = result; }
    }

    public static class CheckOutScriptItemResponse {
        private CheckoutScriptReturn result;

        public CheckoutScriptReturn get_return() { return result; }
        public void set_return(CheckoutScriptReturn result) { this.result = result; }
    }

    public static class CheckInScriptItemResponse {
        private CheckInScriptReturn result;

        public CheckInScriptReturn get_return() { return result; }
        public void set_return(CheckInScriptReturn result) { this.result = result; }
    }

    public static class DeleteScriptItemResponse {
        private DeleteScriptPackageReturn result;

        public DeleteScriptPackageReturn get_return() { return result; }
        public void set_return(DeleteScriptPackageReturn result) { this.result = result; }
    }
}
