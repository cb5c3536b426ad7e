/*
 * Base for Bluetooth commands: holds the application and a no-op execute.
 */
package app.bluetooth.command;

import tw.com.pridador.imovementwatch.MyApplication;

public abstract class BaseCommand
{
    public MyApplication app = (MyApplication)MyApplication.instance;

    public void execute(){}
}
