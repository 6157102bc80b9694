package com.quabelor.epic.client.transport.rest;

import java.io.InputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.client.ClientResponse;

/**
 * The server's upload resource under /rest/, as the client calls it: start a job, then upload
 * its data. Credentials travel in the request body or headers, never in the URL.
 */
@Path("epic")
public interface TransportClient {

    /**
     * Starts an upload job; the answer's body is the file name that the upload must give.
     */
    @POST
    @Path("job")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.TEXT_PLAIN)
    ClientResponse<String> startJobSecure(@FormParam("username") String username,
                                          @FormParam("password") String password,
                                          @FormParam("companyName") String companyName,
                                          @FormParam("timeZone") String timeZone,
                                          @FormParam("dataType") String dataType,
                                          @FormParam("version") String version);

    /**
     * Streams the job's data as the request body.
     */
    @POST
    @Path("upload")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.TEXT_PLAIN)
    ClientResponse<String> uploadFileSecure(InputStream inputStream,
                                            @HeaderParam("X-Epic-Username") String username,
                                            @HeaderParam("X-Epic-Password") String password,
                                            @HeaderParam("X-Epic-Company") String companyName,
                                            @HeaderParam("X-Epic-TimeZone") String timeZone,
                                            @HeaderParam("X-Epic-DataType") String dataType,
                                            @HeaderParam("X-Epic-FileName") String fileName,
                                            @HeaderParam("X-Epic-Version") String version);
}
