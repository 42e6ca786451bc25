/*
 * REST resource under /form that returns stored dynamic forms, fetched through DynamicFormService
 * and converted to DynamicFormModel. GET reads one id from the query string. POST /form/multiple
 * reads repeated "ids" form fields and returns a list. A missing id or a lookup with no result is
 * answered with a plain text message. The POST with no ids is answered with status 500.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.google.common.base.Strings;
import com.welsarix.jeditor.ao.DynamicForm;
import com.welsarix.jeditor.ao.DynamicFormService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/form")
public class DynamicFormResource {

    private final DynamicFormService dynamicFormService;

    @Inject
    public DynamicFormResource(DynamicFormService dynamicFormService) {
        this.dynamicFormService = dynamicFormService;
    }

    @GET
    @AnonymousSiteAccess
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getForm(@QueryParam("id") @DefaultValue("") String id) {
        // A missing query parameter arrives as "" because of the default value; this message, like
        // the not-found one below, is sent with status 200.
        if (Strings.isNullOrEmpty(id)) {
            return Response.ok("Need dynamic form id").build();
        }

        DynamicForm dynamicForm = dynamicFormService.getForm(id);

        if (dynamicForm == null) {
            return Response.ok("No form found for provided id").build();
        }

        return Response.ok(DynamicFormModel.valueOf(dynamicForm)).build();
    }

    @POST
    @AnonymousSiteAccess
    @XsrfProtectionExcluded
    @Path("multiple")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response getForm(@FormParam("ids") List<String> ids) {

        if ((ids == null) || ids.isEmpty()) {
            return Response.serverError().entity("Request contains no ids").build();
        }

        List<DynamicForm> dynamicForms = dynamicFormService.getForms(ids);

        // Only a null result takes this branch; an empty list goes on and becomes an empty
        // response list.
        if (dynamicForms == null) {
            return Response.ok("No forms found for provided ids").build();
        }

        // Converts each entity with valueOf, keeping the order in which getForms returned them.
        List<DynamicFormModel> resp = dynamicForms.stream().map(DynamicFormModel::valueOf).collect(Collectors.toList());

        return Response.ok(resp).build();
    }
}
