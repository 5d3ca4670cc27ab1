/set mode pgx -quiet
/set prompt pgx "@@PROMPT@@" "@@CONTINUATION_PROMPT@@"
/set format pgx display "{name} ==> {value}%n" expression,varvalue,assignment,varinit-ok-primary
@@IMPORTS@@
Arguments shellArguments = Arguments.parseArgs(ArgumentParsers.newFor("pgx").build(), Utils.splitArgs(System.getProperty("args")));
List<String> args = List.of(Utils.splitArgs(System.getProperty("scriptArgs", "")));
ServerInstance instance = shellArguments.noConnect ? null : Utils.createInstance(shellArguments);
PgxSession session = instance == null ? null : Utils.createSession(instance, shellArguments);
Analyst analyst = session == null ? null : Utils.createAnalyst(session);
if (!shellArguments.noBanner) {
    Utils.printVersionBanner(instance);
    Utils.printHelpInfo();
    if (analyst != null) {
        Utils.printAvailableVariables();
    }
}
