package com.atlassian.fisheye.plugin.web.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/** Stand-in for the host's type: hands templates on to Apache Velocity. */
public class VelocityHelper
{
    private final VelocityEngine engine = new VelocityEngine();

    public void renderVelocityTemplate(InputStream template, Map<String, Object> context, Writer writer) throws IOException
    {
        try (Reader reader = new InputStreamReader(template, StandardCharsets.UTF_8))
        {
            engine.evaluate(new VelocityContext(context), writer, "template", reader);
        }
    }
}
