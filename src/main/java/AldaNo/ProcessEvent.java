package AldaNo;

/**
 * What a RequestContext reports to its EventListener before, after and on failure of a step: the
 * running script operation.
 */
public interface ProcessEvent
{
}
